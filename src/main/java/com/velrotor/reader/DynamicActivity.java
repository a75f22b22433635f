package com.velrotor.reader;

import android.support.v4.app.Fragment;

import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;

import java.util.List;

/**
 * The base of the screens that show a catalog's articles rendered from its template package.
 */
public class DynamicActivity extends BaseActivity {

    /**
     * Keeps the loaded catalog data across the activity's recreation.
     */
    public static class RetainFragment extends Fragment {
        private Catalog catalog;
        private TemplateManifest templateManifest;
        private List<Article> articles;
        private List<Section> sections;
        private List<Category> categories;

        public RetainFragment() {
            setRetainInstance(true);
        }

        public Catalog getCatalog() {
            return catalog;
        }

        public void setCatalog(Catalog catalog) {
            this.catalog = catalog;
        }

        public TemplateManifest getTemplateManifest() {
            return templateManifest;
        }

        public void setTemplateManifest(TemplateManifest templateManifest) {
            this.templateManifest = templateManifest;
        }

        public List<Article> getArticles() {
            return articles;
        }

        public void setArticles(List<Article> articles) {
            this.articles = articles;
        }

        public List<Section> getSections() {
            return sections;
        }

        public void setSections(List<Section> sections) {
            this.sections = sections;
        }

        public List<Category> getCategories() {
            return categories;
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }
    }
}
