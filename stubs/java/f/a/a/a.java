// Stand-in for the image preview library's builder: shows one image full screen in a dialog
// (loaded with Glide), dismissed on tap.
package f.a.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class a {

    private Context context;
    private String path;

    public static a l() {
        return new a();
    }

    public a F(Context context) {
        this.context = context;
        return this;
    }

    public a G(String path) {
        this.path = path;
        return this;
    }

    /** Whether a download button is shown (this preview has none). */
    public a H(boolean show) {
        return this;
    }

    /** Whether the image index is shown (this preview shows one image). */
    public a I(boolean show) {
        return this;
    }

    public void J() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(lp);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundColor(Color.BLACK);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image, lp);
        Glide.with(context).load(path).into(image);
        dialog.show();
    }
}
