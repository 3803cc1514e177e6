/*
 * Loads display names for the withdraw screen from a remote JSON array, shortening some of them,
 * and hands them to the activity. On any failure it adds a fixed fallback list instead.
 */
package app.bidding

import com.renverex.ui.WithdrawFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.URL
import kotlin.random.Random

internal suspend fun WithdrawFundsActivity.fetchRandomNames() {
        try {
            val url = URL("https://random-indian-name-generator.vercel.app/api/random_names/30")
            // This request runs on the caller's context; only the list update below switches to
            // the main thread.
            val response = url.readText()
            val jsonArray = JSONArray(response)

            val names = mutableListOf<String>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val firstName = obj.optString("firstName", "")
                val lastName = obj.optString("lastName", "")

                if (firstName.isNotEmpty()) {
                    // A coin flip cuts about half the entries that have a last name to the first
                    // name plus an initial and a period.
                    val maskedName = if (Random.nextBoolean() && lastName.isNotEmpty()) {
                        "$firstName ${lastName.first()}."
                    } else {
                        "$firstName $lastName".trim()
                    }
                    names.add(maskedName)
                }
            }

            withContext(Dispatchers.Main) {
                // Clearing first makes a successful load replace earlier names rather than add to
                // them.
                randomNames.clear()
                randomNames.addAll(names)
                onRandomNamesLoaded()
            }
        } catch (e: Exception) {
            // If API fails, show some fallback names
            withContext(Dispatchers.Main) {
                // The fallback list is added without clearing, so it joins any names already held.
                randomNames.addAll(listOf(
                    "Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta", "Vikram Singh",
                    "Anjali V.", "Rajesh Y.", "Pooja Joshi", "Suresh R.", "Kavita M.",
                    "Deepak Nair", "Meera D.", "Rohit Sharma", "Neha G.", "Arjun P.",
                    "Divya Kapoor", "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain"
                ))
                onRandomNamesLoaded()
            }
        }
    }
