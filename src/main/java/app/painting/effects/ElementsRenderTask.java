/*
 * Restores every serialized element of the container as a layer on the host's paint screen, then
 * refreshes the layer order. All of this work is posted through runOnUiThread.
 */
package app.painting.effects;

import com.draletro.PaintScreen;
import com.draletro.ProjectLoadTask;
import com.draletro.elements.serialize.ContainerElements;
import com.draletro.elements.serialize.Element;
import helpers.AppHelpers;

public class ElementsRenderTask implements Runnable {

    public final ProjectLoadTask host;
    public final ContainerElements elements;

    public ElementsRenderTask(ProjectLoadTask hostArg, ContainerElements elementsArg) {
        this.host = hostArg;
        this.elements = elementsArg;
    }

    @Override
    public void run() {
        // An empty list posts nothing, so the layer order is not refreshed either.
        if (this.elements.listado.size() > 0) {
            this.host.screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Element element : elements.listado) {
                        AppHelpers.restoreLayer(host.screen, host.screen.renderScript, element, true);
                    }
                    PaintScreen.refreshLayerOrder(host.screen);
                }
            });
        }        
    }

}
