package com.renverex.ui

fun HomeActivity.retryWalletFirst(onDataLoaded: (() -> Unit)?, attempt: Int) {
                    // Forwards to retryFetchWallet with the attempt count raised by one.
                    reloadHome(onDataLoaded, attempt + 1)
}
