package app.guru.system

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Вызов метода вместе с его результатом
 */
data class MethodRequest(
    val call: MethodCall,
    val result: MethodChannel.Result
)
