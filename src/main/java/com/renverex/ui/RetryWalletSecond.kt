package com.renverex.ui

fun HomeActivity.retryWalletSecond(onDataLoaded: (() -> Unit)?, attempt: Int) {
                    // Same forwarding as retryWalletFirst: the next attempt number is attempt plus
                    // one.
                    reloadHome(onDataLoaded, attempt + 1)
}
