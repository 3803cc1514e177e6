/*
 * Downloads a JSON array of name objects and turns each entry that has a first name into a display
 * name. On the main thread it replaces the activity's notification items with these names and then
 * calls dismissNotifications. Any failure, including network or JSON errors, appends a fixed list
 * of names instead and makes the same call.
 */
package app.bidding

import com.renverex.ui.AddFundsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import java.net.URL
import kotlin.random.Random

/**
 * Loads 30 random names from the name generator API and hands them to the activity;
 * on failure a fixed list of fallback names is used instead.
 */
internal suspend fun fetchRandomNamesCoroutine(activity: AddFundsActivity) {
    try {
        val url = URL("https://random-indian-name-generator.vercel.app/api/random_names/30")
        // readText is a blocking call, and this function does not switch dispatchers before making
        // it.
        val json = JSONArray(url.readText())

        val names = mutableListOf<String>()
        for (i in 0 until json.length()) {
            val obj = json.getJSONObject(i)
            val first = obj.optString("firstName", "")
            val last = obj.optString("lastName", "")
            // Entries with a missing or empty firstName are skipped, so the list can be shorter
            // than the array.
            if (first.isNotEmpty()) {
                // Randomly shortens the last name to its initial
                val formattedName = if (Random.nextBoolean() && last.isNotEmpty()) {
                    "$first ${last.firstOrNull()}."
                } else {
                    val fullName = "$first $last"
                    // trim drops the trailing space when lastName is empty, so first "A" with no
                    // last name gives "A" rather than "A ".
                    fullName.trim()
                }
                names.add(formattedName)
            }
        }

        withContext(Dispatchers.Main) {
            activity.notificationItems.clear()
            activity.notificationItems.addAll(names)
            activity.dismissNotifications()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.notificationItems.addAll(
                listOf("Rahul S.", "Priya Patel", "Amit K.", "Sneha Gupta", "Vikram Singh",
                    "Anjali V.", "Rajesh Y.", "Pooja Joshi", "Suresh R.", "Kavita M.",
                    "Deepak Nair", "Meera D.", "Rohit Sharma", "Neha G.", "Arjun P.",
                    "Divya Kapoor", "Karan M.", "Ritu Singh", "Manish T.", "Swati Jain")
            )
            activity.dismissNotifications()
        }
    }
}
