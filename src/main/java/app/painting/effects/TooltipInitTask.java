/*
 * Creates and shows the paint screen's editor tooltips in a fixed order: zoom, eraser, an optional
 * choose-faces tooltip, draw, colour adjustments, and last the editor info tooltip anchored to the
 * save button. Each Tooltip is stored in a field on the screen. Any exception stops the sequence
 * and is printed, leaving the later tooltips unshown and showTooltips unchanged.
 */
package app.painting.effects;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.braveno.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draletro.PaintScreen;

import app.tooltip.Tooltip;

public class TooltipInitTask implements Runnable {

    public final PaintScreen screen;

    //Constructor Parameters
    public TooltipInitTask(PaintScreen screenArg) {
        this.screen = screenArg;
    }
    
    @Override
    public void run() {
        //Show Tooltips
        FloatingActionButton zoomTool = null;
        FloatingActionButton eraserTool = null;
        FloatingActionButton drawerTool = null; 
        AppCompatImageView adjustBtn = null; 
        FrameLayout saveBtn = null;
        Exception e;
        try {
            //Popular Tooltip
            zoomTool = screen.findViewById(R.id.zoom);
            eraserTool = screen.findViewById(R.id.eraserFrente);
            drawerTool = screen.findViewById(R.id.drawFrente);
            adjustBtn = screen.findViewById(R.id.ajustes);
            //Salvar Button
            saveBtn = screen.findViewById(R.id.salvar);
            
            screen.tooltipFifth = new Tooltip(this.screen, 1, this.screen.getResources().getString(R.string.tooltip_zoom)); 
        
            //Show Tooltip
            screen.tooltipFifth.show(zoomTool, 2, false);

            screen.tooltipFourth = new Tooltip(screen, 1, this.screen.getResources().getString(R.string.tooltip_eraserFrente));

            //Show Tooltip
            screen.tooltipFourth.show(eraserTool, 2, false);
                
            // postChooseFacesTooltip runs only when chooseFacesTooltipRequested is set, after the first two tooltips are
            // shown.
            if (screen.chooseFacesTooltipRequested == true) {
                screen.postChooseFacesTooltip();
            }

            screen.tooltipThird = new Tooltip(screen, 1, this.screen.getResources().getString(R.string.tooltip_drawFrente));

            //Show Tooltip
            screen.tooltipThird.show(drawerTool, 2, false);


            screen.tooltipSecond = new Tooltip(this.screen, 3, this.screen.getResources().getString(R.string.tooltip_ajustes_de_color));

            screen.tooltipSecond.show(adjustBtn, 3, false);


            screen.tooltipMain = new Tooltip(this.screen, 5, this.screen.getResources().getString(R.string.tooltip_editor_info));
            /**
             * Deslocamiento em y está relacionado com o tamanho das alturas dos tooltips
             */
            screen.tooltipMain.showAt(saveBtn, 3, 0, -3 * screen.tooltipSecond.rootView.getMeasuredHeight(), false);

            // The info tooltip is shown without its arrow.
            screen.tooltipMain.arrowView.setVisibility(View.GONE);
        
            // showTooltips is cleared only once every tooltip call above has returned without
            // throwing.
            screen.showTooltips = false;

        } catch (Exception err) {
            e = err;
            e.printStackTrace();
        }
    }
    
}
