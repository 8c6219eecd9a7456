/*
 * Retrofit service with two GET endpoints that both return a StateAdsStickyNotes body, plus a
 * factory that builds the service with Gson parsing against BASE_URL.
 */
package com.solladex.notebook.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface ApiInterface {
    /**
     * Each read of these properties asks Retrofit for a new Call, which can be executed or
     * enqueued only once.
     */
    @get:GET("adsStickyNotes")
    val stateStickyNotes: Call<StateAdsStickyNotes?>

    @get:GET("adsStickyNotes/getState")
    val stateStickyNotes2: Call<StateAdsStickyNotes?>

    companion object {
        fun create(): ApiInterface {
            // Reads, connects and writes each time out after 60 seconds.
            val client = OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(BASE_URL)
                .client(client)
                .build()
            return retrofit.create(ApiInterface::class.java)
        }

        // create() reads this when it runs, so changing it affects only services built afterwards;
        // Retrofit requires a base URL ending in a slash.
        var BASE_URL: String = "http://notes-api.example/"
    }
}
