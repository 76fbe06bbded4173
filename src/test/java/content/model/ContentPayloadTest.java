// Parsing of the content payload the server sends for the carousel.
package content.model;

import static org.junit.Assert.*;

import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.action.ContentAction;

@RunWith(RobolectricTestRunner.class)
public class ContentPayloadTest {

    /**
     * The first row names the columns, and each later array row is read by position under those
     * names; the string entry is skipped, leaving three items.
     */
    @Test
    public void rowsBecomeItemsThroughTheHeaderColumns() throws Exception {
        ContentPayload payload = new ContentPayload();
        payload.parse("{'success':true,'data':{'content_items':["
                + "['data','type','id','title','promoted','bg_color','ext','advertiser_id'],"
                + "['https://a/1',6,'1','One',1,'#102030',{'html_url':'https://a/h.html'},'77'],"
                + "'not a row',"
                + "['app.two',1,'2','Two',2,'bad'],"
                + "['x',99,'3','Three']]}}");
        List<ContentItem> items = payload.getItems();
        assertEquals(3, items.size());
        ContentItem one = items.get(0);
        assertEquals("1", one.getId());
        assertEquals("One", one.getTitle());
        assertEquals("https://a/1", one.getData());
        // Type 6 maps to HTML, 1 to a store application and an unknown 99 to NONE.
        assertEquals(ContentAction.HTML, one.getAction());
        assertTrue(one.isPromoted());
        assertEquals("77", one.getAdvertiserId());
        assertEquals(Color.parseColor("#102030"), bgColor(one));
        assertEquals("https://a/h.html", one.getHtmlUrl());
        ContentItem two = items.get(1);
        assertEquals(ContentAction.GOOGLE_PLAY_APPLICATION, two.getAction());
        // Promoted 2 reads as not promoted; a missing advertiser id becomes "0", an unparsable
        // colour falls back to #4aaed3, and no ext leaves the HTML address null.
        assertFalse(two.isPromoted());
        assertEquals("0", two.getAdvertiserId());
        assertEquals(Color.parseColor("#4aaed3"), bgColor(two));
        assertNull(two.getHtmlUrl());
        assertEquals("3", items.get(2).getId());
        assertEquals(ContentAction.NONE, items.get(2).getAction());

        // A Java serialization round trip keeps the parsed item fields.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(payload);
        out.close();
        ContentPayload copy = (ContentPayload) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("One https://a/h.html", copy.getItems().get(0).getTitle() + " " + copy.getItems().get(0).getHtmlUrl());
    }

    @Test
    public void failedOrEmptyPayloadHasNoItems() {
        ContentPayload failed = new ContentPayload();
        // success false gives no items even though rows are present.
        failed.parse("{'success':false,'data':{'content_items':[['id'],['1']]}}");
        assertFalse(failed.hasItems());
        ContentPayload empty = new ContentPayload();
        // Without content_items there is nothing to parse.
        empty.parse("{'success':true,'data':{}}");
        assertFalse(empty.hasItems());
    }

    private static int bgColor(ContentItem item) throws Exception {
        // The background colour is read by reflection, as the test uses no getter for it.
        Field field = ContentItem.class.getDeclaredField("bgColor");
        field.setAccessible(true);
        return field.getInt(item);
    }
}
