package com.renverex.ui

private fun HomeActivity.retryWalletFirst(onDataLoaded: (() -> Unit)?, attempt: Int) {
                    // Forwards to retryFetchWallet with the attempt count raised by one.
                    retryFetchWallet(onDataLoaded, attempt + 1)
}
