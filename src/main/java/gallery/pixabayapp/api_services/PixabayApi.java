package gallery.pixabayapp.api_services;

import gallery.pixabayapp.models.PixabayImageList;

import n.b_2;
import net.annotation.d_2;
import net.annotation.p_2;

public interface PixabayApi {
    @d_2("/api/")
    b_2<PixabayImageList> getImageResults(@p_2("key") String key,
                                           @p_2("q") String query,
                                           @p_2("page") int Page,
                                           @p_2("per_page") int count,
                                           @p_2("safesearch") boolean safesearch,
                                           @p_2("lang") String language,
                                           @p_2("orientation") String orientation,
                                           @p_2("image_type") String imageType);
   @d_2("/api/")
   b_2<PixabayImageList> getImageResultsByCategory(@p_2("key") String key,
                                                    @p_2("category") String category,
                                                    @p_2("page") int Page,
                                                    @p_2("per_page") int count,
                                                    @p_2("editors_choice") boolean editors_choice,
                                                    @p_2("safesearch") boolean safesearch,
                                                    @p_2("lang") String language,
                                                    @p_2("orientation") String orientation,
                                                    @p_2("image_type") String imageType);
}
