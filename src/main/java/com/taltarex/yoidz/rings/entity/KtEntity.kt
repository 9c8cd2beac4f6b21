package com.taltarex.yoidz.rings.entity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 扩展协程,启动线程
 */
fun CoroutineScope.launchIO(block: suspend () -> Unit): Job =
    launch(Dispatchers.IO) { block() }
