package contentserver;

import java.io.File;

import org.junit.rules.ExternalResource;

/** The content server on the sample data of stubs/contentdata, for one test at a time. */
public class SampleContent extends ExternalResource {
    public ContentServer server;

    @Override
    protected void before() throws Exception {
        // Retrofit hands its replies to the main thread, as on a device, only when it finds Android's VM
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        server = ContentServer.start(new File("stubs/contentdata"));
    }

    @Override
    protected void after() {
        server.stop();
    }
}
