package telroRo.swingTreeView.forms;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elratix.swingmobilelib.R;

import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

// contrôle userControl représentant la zone de drop to root des treeviews
public class SwingTreeViewDropToRoot extends LinearLayout {
    private FrameLayout container;
    private Drawable dotted;
    private Drawable dotted_grey;

    /**
     * All three constructors go through init, so the view is built the same way from code or from
     * XML.
     */
    public SwingTreeViewDropToRoot(Context context) {
        super(context);
        init(context);
    }

    public SwingTreeViewDropToRoot(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwingTreeViewDropToRoot(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //récupère les composants visuels et autres variables liées au design pour les réutiliseés ensuite
    private void init(Context context) {
        // Inflated with this as root, so the layout becomes this view's children and the
        // findViewById calls below resolve.
        LayoutInflater.from(context).inflate(R.layout.treeview_drop_to_root,this);

        container = findViewById(R.id.treeview_to_root_container);

        // charge le font
        Typeface fontawesome900 = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/fa-solid-900.ttf");

        // l'icône
        TextView icone = findViewById(R.id.treeview_to_root_icon);
        // The icon is a glyph drawn from the bundled font file.
        icone.setTypeface(fontawesome900, Typeface.BOLD);

        // le titre
        TextView titre = findViewById(R.id.treeview_to_root_text);
        titre.setTypeface(SwingFontManager.DEFAULT_REGULAR);
        titre.setText(SwingLanguage.getInstance().getTextWithKey("App_TreeViewToRoot", SwingLanguageKeys.App_TreeViewToRoot));

        //style background shadow
        Drawable shadowTree = getResources().getDrawable(R.drawable.shadow_tree);
        LinearLayout root = findViewById(R.id.treeview_to_root_layout);
        root.setBackground(shadowTree);

        //récupère les images pour le drop highlight
        dotted = getResources().getDrawable(R.drawable.dotted_round_border);
        dotted_grey = getResources().getDrawable(R.drawable.dotted_round_border_grey);
    }

    //set le fond pointillé gris ou normal du container
    public void setContainerBackground(boolean grey){
        container.setBackgroundDrawable(grey?dotted_grey:dotted);
    }

}
