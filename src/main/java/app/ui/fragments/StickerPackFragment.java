/*
 * Shows every sticker image of one pack in a grid: onCreate reads the pack id from the "param1"
 * argument, and onCreateView looks the pack up in StickerPackRegistry, collects each sticker's
 * image file URI and hands the list to a StickerAdapter. The fragment lifecycle runs onCreate
 * before onCreateView, so the id is set by then.
 */
package app.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;
import com.braveno.stickers.whatsapp_api.Sticker;

import app.sticker.StickerAdapter;
import sticker.packs.StickerPackRegistry;

import java.util.ArrayList;

public class StickerPackFragment extends ImageGalleryFragment { // Sticker para mostrar por tema

    /**
     * Set from the arguments in onCreate; stays null when no arguments were given.
     */
    public String stickerPackId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View root = inflater.inflate(R.layout.fragment_fondos, container, false);
        // Grid order follows the order returned by the pack's getStickers.
        ArrayList<Uri> imageUrls = new ArrayList<>();

        for (Sticker element : StickerPackRegistry.findPack(stickerPackId).getStickers()) {
            imageUrls.add(element.getImageFileName());
        }

        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);

        StickerAdapter adapter = new StickerAdapter(getContext(), imageUrls);

        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stickerPackId = getArguments().getString("param1");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
