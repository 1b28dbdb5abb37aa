/*
 * Builds one Retrofit instance for the groups feed and keeps it in the companion object for all
 * callers. On first use, getRetrofitObject may empty the HTTP cache when the application flag asks
 * for it. It then takes an OkHttpClient from NetworkAdapter and passes it through withDefaultTls.
 * Finally it sets a base URL assembled from two string resources and a Gson converter.
 */
package com.mirivex.groupchat.fileupload

import com.talredex.Mirivex.ApplicationController.ApplicationController
import com.talredex.Mirivex.FeedDownloader.NetworkAdapter
import com.talredex.Mirivex.R
import java.io.IOException
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.internal.tls.OkHostnameVerifier
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {

        /**
         * Stays null until the first getRetrofitObject call; later calls return this same object.
         */
        private var retrofit: Retrofit? = null

        /**
         * Passing a null KeyStore makes the factory use the platform's default trust store. The
         * first X509TrustManager from it goes into a TLS context, and the returned copy of the
         * client uses that socket factory and OkHttp's hostname verifier. It throws if no
         * X509TrustManager exists.
         */
        private fun withDefaultTls(client: OkHttpClient): OkHttpClient {
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(null as KeyStore?)
            val trustManager = tmf.trustManagers.first { it is X509TrustManager } as X509TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustManager), null)
            return client.newBuilder()
                    .sslSocketFactory(sslContext.socketFactory, trustManager)
                    .hostnameVerifier(OkHostnameVerifier)
                    .build()
        }

        fun getRetrofitObject(): Retrofit? {
            if (retrofit == null) {
                synchronized(ApiClient::class.java) {
                    try {
                        // The flag is reset only after the cache eviction succeeds, so an
                        // IOException leaves it set and the eviction is retried on a later build.
                        if (ApplicationController.clearCache) {
                            val httpClient = NetworkAdapter.getOkHttpClient(ApplicationController.getContext(), 300)
                            val cache = httpClient.cache
                            cache!!.evictAll()
                            ApplicationController.clearCache = false
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    val httpClient = withDefaultTls(NetworkAdapter.getOkHttpClient(ApplicationController.getContext(), 300))
                    // Retrofit rejects a base URL that does not end in a slash, hence the "/"
                    // appended after the version resource.
                    retrofit = Retrofit.Builder()
                            .baseUrl(ApplicationController.getInstance().getString(R.string.baseGroupsFeedUrl) + ApplicationController.getInstance().getString(R.string.groupsfeedVersion) + "/")
                            .client(httpClient)
                            .addConverterFactory(GsonConverterFactory.create()).build()
                }
            }
            return retrofit
        }
    }
}
