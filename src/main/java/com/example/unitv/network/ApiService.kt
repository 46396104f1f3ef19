package com.example.unitv.network

import com.example.unitv.models.EpgResponse
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.SeriesInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodInfoResponse
import com.example.unitv.models.VodStream
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** API Xtream-Codes (player_api.php / xmltv.php). */
interface ApiService {
    @GET("player_api.php")
    suspend fun getUserInfo(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(@Query("username") username: String, @Query("password") password: String): Response<List<VodStream>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(@Query("username") username: String, @Query("password") password: String): Response<List<Series>>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(@Query("username") username: String, @Query("password") password: String, @Query("category_id") categoryId: String? = null): Response<List<LiveStream>>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(@Query("username") username: String, @Query("password") password: String): Response<List<VodCategory>>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(@Query("username") username: String, @Query("password") password: String): Response<List<SeriesCategory>>

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(@Query("username") username: String, @Query("password") password: String): Response<List<LiveCategory>>

    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(@Query("username") username: String, @Query("password") password: String, @Query("vod_id") vodId: String): Response<VodInfoResponse>

    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(@Query("username") username: String, @Query("password") password: String, @Query("series_id") seriesId: String): Response<SeriesInfo>

    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(@Query("username") username: String, @Query("password") password: String, @Query("stream_id") streamId: Int): Response<EpgResponse>

    @GET("xmltv.php")
    suspend fun getXmltv(@Query("username") username: String, @Query("password") password: String): Response<ResponseBody>
}
