/*
 * Builds the projects screen. It lists the files in the app's projects folder, sorts them by
 * modification time with the newest first, drops directories and .obj files, and hands the
 * remaining images to a ProjectAdapter on the recycler view.
 */
package app.ui.projects;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.sticker.ProjectAdapter;

/**
 * The saved projects, one image each from files/projects (the .obj project data left out), newest
 * first.
 */
public class ProjectsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_projects, container, false);
        ArrayList<File> images = new ArrayList<>();
        // listFiles gives null when the folder is missing or can't be read, which leaves the list
        // empty.
        File[] files = new File(requireContext().getFilesDir(), "projects").listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a reverses the order so that newer files come first.
                    // Sorting before filtering keeps that order.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(".obj")) {
                    images.add(file);
                }
            }
        }
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(new ProjectAdapter(getActivity(), images));
        return root;
    }
}
