// Stand-in for DivKit (the layout renderer, not served here): only what DivValidator uses.
package com.yandex.div.core.dagger

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class DivScope
