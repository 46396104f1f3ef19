package com.example.unitv.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit apontado para o baseUrl salvo (UnitVPrefs). */
object RetrofitClient {
    lateinit var api: ApiService
        private set

    val apiService: ApiService get() = api

    fun getInstance(baseUrl: String): Retrofit =
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun getApiForUrl(url: String): ApiService = getInstance(url).create(ApiService::class.java)

    fun configureRetrofit(baseUrl: String) {
        api = getApiForUrl(baseUrl)
    }
}
