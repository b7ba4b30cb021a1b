/*
 * Collects the request field names and endpoint URLs that HttpManager builds its calls from.
 */
package com.draronex.app.fastken.framework

class ApiConstant {

    companion object {
        /**
         * These are JSON keys for the maps HttpManager serializes, and photo names the multipart
         * file part.
         */
        const val packageName = "packageName"
        const val version = "version"
        const val type = "type"
        const val content = "content"
        const val contact = "contact"
        const val image = "image"
        const val photo = "photo"

        const val BASE_URL = "https://api.backend.example"

        /**
         * The feedback, upload and version endpoints share BASE_URL, while search uses a separate
         * host.
         */
        const val submitFeedback = "$BASE_URL/data/feedback/submit"
        const val uploadFile = "$BASE_URL/data/feedback/upload/file"
        const val checkVersion = "$BASE_URL/data/version/info"

        const val searchFastken = "http://www.search.example/fastken/search/unix"
    }

}
