/*
 * Checks that the Retrofit API built by PixabayService parses both a text search and a category
 * query into PixabayImageList objects. The SampleContent rule starts the sample content server
 * before the test and stops it afterwards. The expected counts and URLs come from that server's
 * sample data.
 */
package gallery.pixabayapp.api_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import contentserver.SampleContent;
import gallery.pixabayapp.constants.PixabayImageType;
import gallery.pixabayapp.models.PixabayImageList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class PixabayServiceTest {
    @Rule
    public SampleContent content = new SampleContent();

    @Test
    public void textSearchAndCategoryPagesComeBackAsImageLists() throws Exception {
        PixabayApi api = PixabayService.createPixabayService(RuntimeEnvironment.getApplication());

        // execute() runs the call synchronously on the test thread, so no looper idling is needed
        // before reading the response.
        Response<PixabayImageList> search = api.getImageResults("key", "sky", 1, 30, true, "en", "horizontal", "all").execute();
        assertTrue(search.isSuccessful());
        assertEquals(3, search.body().getTotalHits());
        assertEquals(PixabayImageType.photo, search.body().getHits().get(0).getType());
        // The preview URL must begin with the local server's address, so image loads also go to
        // the sample server.
        assertTrue(search.body().getHits().get(0).getPreviewURL().startsWith(content.server.url()));

        PixabayImageList category = api.getImageResultsByCategory("key", "nature", 1, 30, true, true, "en", "all", "all").execute().body();
        assertEquals(1, category.getHits().size());
        assertEquals("https://pixabay.com/photos/sample-2/", category.getHits().get(0).getPageURL());
    }
}
