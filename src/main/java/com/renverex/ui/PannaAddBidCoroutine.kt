package com.renverex.ui

import bidding.Bid

suspend private fun addPannaBid(activity: PannaActivity, betType: Int, bidNumber: String) {
        // Settings are refreshed first so validation uses current values.
        activity.settingsManager.refreshSettings()
        val validation = activity.settingsManager.validateBid(betType)
        val resultText: String = if (!validation.isValid) {
            validation.message
                } else {
                    activity.bids.add(Bid(betType, System.currentTimeMillis().toString(), bidNumber, activity.gameType))
                    // The bid was just appended, so its position is size - 1.
                    activity.bidsAdapter.notifyItemInserted(activity.bids.size - 1)
                    activity.etPana.text.clear()
                    activity.etPoints.text.clear()
                    activity.resetInputs()
                    "Bid added for $bidNumber!"
                }
        activity.showMessage(resultText)
    }
