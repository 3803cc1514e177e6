package com.renverex.ui

fun HomeActivity.retryWalletOnHttpError(onDataLoaded: (() -> Unit)?, attempt: Int) {
                    // Same forwarding as retryWalletOnRefusal: the next attempt number is attempt plus
                    // one.
                    retryFetchWallet(onDataLoaded, attempt + 1)
}
