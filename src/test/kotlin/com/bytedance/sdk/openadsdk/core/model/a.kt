package com.bytedance.sdk.openadsdk.core.model

/** Fake of Pangle's ad model holder as Reward_Pangle_5_5_0_3 walks it: the materials in `f`. */
@Suppress("ClassName")
class a(val f: List<Any>)
