/*
 * Declares the backend calls as Retrofit methods that return RxJava Observables, so nothing is
 * sent until a caller subscribes. Form-encoded calls send named fields, GET calls send query
 * parameters, and the two payment calls send a request body the caller has already built.
 */
package com.valdebex.datarecovery.api;

import com.valdebex.datarecovery.entity.Alipayentity;
import com.valdebex.datarecovery.entity.Codeentity;
import com.valdebex.datarecovery.entity.MemberPricessBean;
import com.valdebex.datarecovery.entity.Orderentity;
import com.valdebex.datarecovery.entity.Userentity;
import com.valdebex.datarecovery.entity.Wxplyentity;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The backend's calls.
 */
public interface ApiService {

    /**
     * Sends phone and joinType as form fields; the answer carries the user's id and member state.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<Userentity> login(@Field("phone") String phone, @Field("joinType") String joinType);

    @GET("user/info")
    Observable<Userentity> getUserInfo(@Query("userID") String userID, @Query("joinType") String joinType);

    /**
     * All three values travel as query parameters, and Retrofit leaves a null value out of the
     * url.
     */
    @GET("prices")
    Observable<MemberPricessBean> getPrices(@Query("joinType") String joinType, @Query("appStore") String appStore,
                                            @Query("userID") String userID);

    /** body: the form made by SignForInster.maptobody */
    @POST("pay/alipay")
    Observable<Alipayentity> alipay(@Body RequestBody body);

    /**
     * Like the Alipay call, takes a ready body; the answer carries the fields a WeChat payment
     * request needs.
     */
    @POST("pay/wxpay")
    Observable<Wxplyentity> addPreTradingRecord(@Body RequestBody body);

    @FormUrlEncoded
    @POST("order/send")
    Observable<Codeentity> sendorder(@Field("userID") String userID, @Field("orderno") String orderno,
                                     @Field("phone") String phone, @Field("qqnum") String qqnum,
                                     @Field("project") String project, @Field("serviceName") String serviceName);

    /**
     * Sends only the user id; the answer lists that user's orders.
     */
    @GET("order/list")
    Observable<Orderentity> getorder(@Query("userID") String userID);

    @FormUrlEncoded
    @POST("suggestions")
    Observable<Codeentity> addSuggestions(@Field("userID") String userID, @Field("contents") String contents,
                                          @Field("photoPath") String photoPath);
}
