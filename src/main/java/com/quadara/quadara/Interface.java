/*
 * Retrofit declaration of one GET request to /videolist.php whose body maps to Videolist.
 */
package com.quadara.quadara;

import retrofit2.Call;
import retrofit2.http.GET;

interface Interface {
    @GET("/videolist.php")
    Call<Videolist> getvideos();

}
