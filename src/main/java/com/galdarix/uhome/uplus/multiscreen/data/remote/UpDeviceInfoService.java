/*
 * Retrofit service that fetches the user's device list as an RxJava Observable.
 */
package com.galdarix.uhome.uplus.multiscreen.data.remote;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface UpDeviceInfoService {
  String BASE_URL = "https://device-api.example";

  @GET("/uplussea/devices/v1/user/devices")
  Observable<GetDeviceListResponse> getDeviceList();
}
