/*
 * Declares two Retrofit GET calls to the /api/ endpoint: one searches by text query, the other by
 * category with an editors_choice flag. Each parameter becomes a query-string entry, and the JSON
 * body is converted to PixabayImageList.
 */
package gallery.pixabayapp.api_services;

import gallery.pixabayapp.models.PixabayImageList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PixabayApi {
    /**
     * The leading slash resolves the path from the host root, dropping any path in the base URL;
     * booleans are sent as "true" or "false".
     */
    @GET("/api/")
    Call<PixabayImageList> getImageResults(@Query("key") String key,
                                           @Query("q") String query,
                                           @Query("page") int Page,
                                           @Query("per_page") int count,
                                           @Query("safesearch") boolean safesearch,
                                           @Query("lang") String language,
                                           @Query("orientation") String orientation,
                                           @Query("image_type") String imageType);
   /**
    * Takes the same parameters as the search call, minus q, plus category and editors_choice.
    */
   @GET("/api/")
   Call<PixabayImageList> getImageResultsByCategory(@Query("key") String key,
                                                    @Query("category") String category,
                                                    @Query("page") int Page,
                                                    @Query("per_page") int count,
                                                    @Query("editors_choice") boolean editors_choice,
                                                    @Query("safesearch") boolean safesearch,
                                                    @Query("lang") String language,
                                                    @Query("orientation") String orientation,
                                                    @Query("image_type") String imageType);
}
