package com.renverex.ui

private fun HomeActivity.retryWalletSecond(onDataLoaded: (() -> Unit)?, attempt: Int) {
                    // Same forwarding as retryWalletFirst: the next attempt number is attempt plus
                    // one.
                    retryFetchWallet(onDataLoaded, attempt + 1)
}
