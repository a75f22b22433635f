/*
 * Keeps a single shared cache of one catalog and its template manifest, articles, sections and
 * categories. loadData fills each requested part in turn: first from the cache, then from the
 * retain fragment, then from the database or template files. For articles it also tries a download
 * when the stored list is empty, and it copies each result back into the fragment. loadData, clear
 * and first creation in getInstance all lock on the class object, but the plain getters and
 * setters do not lock. Replacing the catalog drops the article, section and category lists, so
 * they are rebuilt for the new catalog.
 */
package com.velrotor.reader.activityhelper;

import com.velrotor.reader.Application;
import android.os.NetworkOnMainThreadException;

import com.velrotor.reader.DynamicActivity;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.templatepackage.TemplateManifest;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.DownloadManager;
import com.velrotor.reader.utilities.L;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Caches the current catalog together with its template manifest, articles, sections and categories
 */
public class ArticleDataHolder {
	private static final String logTag = ArticleDataHolder.class.getSimpleName();
	
	/**
	 * Volatile so the unlocked null check in getInstance never sees a partly built instance.
	 */
	private static volatile ArticleDataHolder instance;
	
	public Catalog catalog;
	public TemplateManifest templateManifest;
	public List<Article> articles;
    public List<Section> sections;
    public List<Category> categories;
	/**
	 * Filter used for the cached article list: 0 loads only articles with a non-empty title, any
	 * other value loads all of them. A change of filter forces a reload in loadData.
	 */
	private int articleFilter = 0;
    
	private ArticleDataHolder() {
		
	}
	
	/**
	 * Double-checked locking: the class lock is only taken while the instance is still null, and
	 * the second check stops two racing threads from each creating one.
	 */
	public static ArticleDataHolder getInstance() {
		if(instance == null) {
			synchronized (ArticleDataHolder.class) {
				if(instance == null) {
					instance = new ArticleDataHolder();
				}
			}
		}
		
		return instance;
	}

	/**
	 * Returns false when no catalog exists for customer and catalogId, or when the template files
	 * are missing; otherwise true. The boolean flags choose which parts are loaded. The retain
	 * fragment may be null, and then only the cache and storage are used.
	 */
	public boolean loadData(String customer, String refNumber, int catalogId, boolean lTemplateManifest, int filter, boolean lArticles, boolean lSections, boolean lCategories, DynamicActivity.RetainFragment retainFragmentObj) {
		synchronized (ArticleDataHolder.class) {
			DatabaseHelper db = DatabaseHelper.getInstance(Application.getAppContext());
		
		// Catalog always needed
		if (getCatalog() == null && retainFragmentObj != null) {
			// setCatalog also nulls the cached lists, so the later sections fill them again from
			// the fragment or the database.
			setCatalog(retainFragmentObj.getCatalog());
		}
        
		// A cached catalog for another customer or id is replaced from the database, which also
		// drops its lists.
		if (getCatalog() == null ||
        	        	!getCatalog().getCustomer().equals(customer) ||
        	        	getCatalog().getCatalogId() != catalogId) {
			setCatalog(db.getCatalog(customer, catalogId));
			L.warn(logTag, "After catalog DB");
		}
		if (retainFragmentObj != null) {
			retainFragmentObj.setCatalog(getCatalog());
			
		}

        // Stop before the other parts, since every part below is looked up through the catalog.
        if (getCatalog() == null) {
            return false;
        }

		// Templates
		if (lTemplateManifest) {
			// Same order as for the catalog: cache first, then the fragment.
			TemplateManifest tmp = getTemplateManifest();
			if (tmp == null && retainFragmentObj != null) {
				tmp = retainFragmentObj.getTemplateManifest();
				setTemplateManifest(tmp);
        
			}				
			// The manifest is reloaded when it belongs to another customer or folder, or when its
			// version is 0.
			if (tmp == null || !getCatalog().getCustomer().equals(tmp.getCustomer()) || !getCatalog().getFolder().equals(tmp.getFolder()) || tmp.getVersion() == 0) {
				try {
					setTemplateManifest(TemplateManifest.load(getCatalog().getCustomer(), getCatalog().getFolder()));            		
				} catch (FileNotFoundException fnfe) {
					// Missing template files make the whole load fail.
					L.warn(logTag, "FileNotFoundException: "+fnfe.getMessage(), fnfe);
					return false;
				} catch (IOException e) {
					// Any other read error is only logged, and the load goes on with the manifest
					// that was already held, which may be null.
					L.error(logTag, "IOException: " + e.getMessage(), e);
				}
			}
			if (retainFragmentObj != null) {
				retainFragmentObj.setTemplateManifest(getTemplateManifest());
			}
		}

		// Articles
		if (lArticles) {
			if (getArticles() == null && retainFragmentObj != null) 
				setArticles(retainFragmentObj.getArticles());
			// Example: filter 0 selects "title IS NOT NULL AND title <> ''" and skips untitled
			// articles; filter 1 passes a null selection and loads all articles.
			if (getArticles() == null || filter != getArticleFilter()) {
                String selection;
                if (filter == 0){
                    selection = "title IS NOT NULL AND title <> '' ";
                } else {
                    selection = null;
                }
				// The rows are put in a new list before sorting, so the list returned by the
				// database is not reordered.
				List<Article> articles = new ArrayList<Article>(db.getArticles(getCatalog(), selection));
				Collections.sort(articles, new Article.PageAndPriorityComparator());
				setArticles(articles);
				setArticleFilter(filter);
			}
			if (retainFragmentObj != null) {
				retainFragmentObj.setArticles(getArticles());
			}
	        // An empty list triggers a download of the catalog's articles, then a fresh read of
	        // both catalog and articles. Called on the main thread, the download throws
	        // NetworkOnMainThreadException, which is caught, so the list stays empty.
	        if (getArticles().size() == 0) {
				try {
		        	if (DownloadManager.downloadCatalogArticles(getCatalog())) {
		        		String selection;
		                if (filter == 0){
		                    selection = "title IS NOT NULL AND title <> '' ";
		                } else {
		                    selection = null;
		                }
		        		// Re-reading the catalog also nulls sections and categories, so those
		        		// steps below fetch them again.
		        		setCatalog(db.getCatalog(customer, catalogId));
		        		List<Article> articles = new ArrayList<Article>(db.getArticles(getCatalog(), selection));
		        		Collections.sort(articles, new Article.PageAndPriorityComparator());
		        		setArticles(articles);
			        	if (retainFragmentObj != null)
			        		retainFragmentObj.setArticles(getArticles());
		        	}
				} catch (NetworkOnMainThreadException nmte) {
					// The article list stays empty
				}
	        }
		}

		// Sections
		if (lSections) {
			if (getSections() == null && retainFragmentObj != null) 
				setSections(retainFragmentObj.getSections());
			// Sections are read once per catalog and are only refreshed after setCatalog or clear.
			if (getSections() == null) {
				setSections(db.getSections(getCatalog()));
			} 
			if (retainFragmentObj != null) 
				retainFragmentObj.setSections(getSections());
		}

		// Categories
        if(lCategories) {
            if (getCategories() == null && retainFragmentObj != null)
                setCategories(retainFragmentObj.getCategories());
            if (getCategories() == null) {
                // A null selection loads every category of the catalog.
                setCategories(db.getCategories(getCatalog(), null));
            }
            if (retainFragmentObj != null)
                retainFragmentObj.setCategories(getCategories());
        }
		
		return true;
	}
	}
	
	public Catalog getCatalog() {
		return catalog;
	}

	/**
	 * Keeps the template manifest and article filter; loadData checks the manifest against the
	 * catalog's customer and folder on its own.
	 */
	public void setCatalog(Catalog catalog) {
		L.debug(logTag, "Setting catalog " + (catalog != null ? catalog.getCatalogId() : "null"));
		this.catalog = catalog;
		setArticles(null);
		setSections(null);
		setCategories(null);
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

	/**
	 * Does nothing when no catalog is cached. The article filter is kept.
	 */
	public void clear() {
		synchronized (ArticleDataHolder.class) {
			if (catalog != null) {
				L.debug(logTag, "Clearing article data holder cache");
				catalog = null;			
				templateManifest = null;			
				articles = null;			
				sections = null;			
				categories = null;
			}
		}
	}

	public int getArticleFilter() {
		return articleFilter;
	}

	public void setArticleFilter(int articleFilter) {
		this.articleFilter = articleFilter;
	}
}
