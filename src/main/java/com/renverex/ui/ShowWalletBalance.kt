package com.renverex.ui

import java.util.Locale

fun HomeActivity.showWalletBalance(response: com.renverex.network.WalletResponse, onDataLoaded: (() -> Unit)?) {
            val balance = response.data?.balance ?: "0"
            // Format balance as ₹ amount
            tvWalletBalance.text = try {
                val amount = balance.toDouble()
                // Locale.US fixes comma grouping and dot decimals, so "12345.6" shows as
                // "₹12,345.60".
                String.format(Locale.US, "\u20b9%,.2f", amount)
            } catch (e: Exception) {
                "₹$balance"
            }
            // Call callback when wallet data is loaded
            onDataLoaded?.invoke()
        }
