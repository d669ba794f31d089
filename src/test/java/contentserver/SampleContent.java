package contentserver;

import java.io.File;

import org.junit.rules.ExternalResource;

/** The content server on the sample data of stubs/contentdata, for one test at a time. */
public class SampleContent extends ExternalResource {
    public ContentServer server;

    @Override
    protected void before() throws Exception {
        server = ContentServer.start(new File("stubs/contentdata"));
    }

    @Override
    protected void after() {
        server.stop();
    }
}
