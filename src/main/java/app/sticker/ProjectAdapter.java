/*
 * Shows saved projects as RecyclerView rows, each backed by an image file whose base name also
 * names a .obj file in the app's projects folder. Binding shows the image, the .obj file's
 * modification date and the combined size of both files. It also wires three listeners: the view
 * button and the image both open the project, and the delete button asks to delete it. Opening
 * clears three working images in the files folder, then starts PaintScreen with the base name and
 * closes the current activity.
 */
package app.sticker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.braveno.R;
import com.draletro.PaintScreen;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ProjectAdapter extends RecyclerView.Adapter {
    /**
     * Project image files; the constructor stores the caller's list, and DeleteProjectListener
     * removes entries from it directly.
     */
    public ArrayList<File> projects = new ArrayList<>();
    public Context context;

    public ProjectAdapter(final Context ctx, final ArrayList<File> files) {
        projects = files;
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProjectViewHolder itemHolder = (ProjectViewHolder) holder;
        itemHolder.imageView.setImageURI(Uri.fromFile(projects.get(position)));
        File fileImage = projects.get(position);

        // drop the four-character extension to get the project name
        String fileName = fileImage.getName();
        fileName = fileName.substring(0,fileName.length()-4);
        File filesDir = context.getFilesDir();
        File projectsDir = new File(filesDir,"projects");
        File objFile = new File(projectsDir,fileName + ".obj");

        // The month name follows the device locale; a missing .obj file reports a last-modified
        // time of 0, so the date shown is the epoch date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", context.getResources().getConfiguration().locale);
        String dateText = sdf.format(objFile.lastModified()) + "\n";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // Sizes use binary units: 1536 bytes gives "1.50 KB" and 3145728 gives "3.00 MB"; a
        // missing file counts as 0 bytes.
        float size = fileImage.length() + objFile.length();
        // The thresholds are 1024 squared, cubed and to the fourth power; a total of 1024 to the
        // fourth power or more gets no size text.
        String sizeText = size < 1048576.0F ? decimalFormat.format(size / 1024.0F) + " KB"
                : size < 1.0737418E9F ? decimalFormat.format(size / 1048576.0F) + " MB"
                : size < 1.0995116E12F ? decimalFormat.format(size / 1.0737418E9F) + " GB" : "";
        itemHolder.infoView.setText(dateText + sizeText);

        itemHolder.viewButton.setOnClickListener(new ViewProjectListener(this, position));
        itemHolder.imageView.setOnClickListener(new OpenProjectListener(this, position));
        itemHolder.deleteButton.setOnClickListener(new DeleteProjectListener(this, position));
    }

    /**
     * The three working images are deleted before the editor starts; a failure there is only
     * logged and the project still opens. The context must be a BaseActivity, since it is finished
     * once PaintScreen has been started.
     */
    public final void openProject(final int position) {
        try {
            File filesDir = context.getFilesDir();
            File imagenFile = new File(filesDir, "imagen.png");
            imagenFile.delete();
            File mascaraFile = new File(filesDir, "mascara.png");
            mascaraFile.delete();
            File fondoFile =  new File(filesDir, "fondo.png");
            fondoFile.delete();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(context, PaintScreen.class);
        intent.putExtra("loadProject",true);
        String fileName = projects.get(position).getName();
        fileName = fileName.substring(0,fileName.length()-4);
        intent.putExtra("fileNameOBJ",fileName);
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_project, parent, false);
        return new ProjectViewHolder(view);
    }

    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView infoView;
        public AppCompatImageView deleteButton;
        public AppCompatImageView viewButton;

        public ProjectViewHolder(final View view) {
            super(view);
            imageView = (view).findViewById(R.id.horizontal_image_view);
            infoView = (view).findViewById(R.id.text_image_view);
            deleteButton = (view).findViewById(R.id.delete_image_view);
            viewButton = (view).findViewById(R.id.ver_image_view);
        }
    }
}
