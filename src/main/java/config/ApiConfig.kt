package config

/** Where the backend is: the setting `renverex.api.url` (system property or environment RENVEREX_API_URL), by default the stand-in on this machine. */
class ApiConfig {
    companion object {
        fun getBaseUrl(): String =
            System.getProperty("renverex.api.url") ?: System.getenv("RENVEREX_API_URL") ?: "http://127.0.0.1:8080/"
    }
}
