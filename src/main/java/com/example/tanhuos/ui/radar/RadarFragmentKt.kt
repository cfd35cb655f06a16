package com.example.tanhuos.ui.radar

import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * A shared top-level reference; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
internal lateinit var refreshVIew : SmartRefreshLayout
