/*
 * Shows the details page for one app, whose package id comes from the launching intent, and lets
 * the user install, update, uninstall or cancel its download. loadData asks AppCache for the data,
 * which comes back through onLoaded; bindDetails then fills the views, checks the installed
 * version through PackageManager and picks which buttons to show. Clicking install or update
 * builds a fresh AppDownload, registers it in DownloadCache and starts an ApkDownloadManager, with
 * this activity as the listener for progress, completion and errors. Screenshots and a video
 * thumbnail load through ImageLoader and are placed in the preview strip only after all of them
 * have arrived.
 */
package org.sytenia.android.market;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URLDecoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.sytenia.android.compat.HtmlUtils;
import org.sytenia.android.widget.ScaleHelper;
import org.smartrobot.sytenia.launcher.R;

public final class AppsDetailActivity extends PanelActivity implements BitmapCallback, AppLoadListener, DownloadListener {
  private TextView folderText;
  private ImageView iconView;
  private TextView nameText;
  private TextView providerText;
  private Button installButton;
  private Button updateButton;
  private Button deleteButton;
  private Button cancelButton;
  private ProgressBar progressBar;
  private View previewPanel;
  private LinearLayout previewLayout;
  private TextView ageText;
  private TextView dateText;
  private TextView osText;
  private TextView fileSizeText;
  private View requirementPanel;
  private TextView requirementText;
  private TextView descriptionText;
  private View developerPanel;
  private View developerWebpagePanel;
  private View developerEmailPanel;
  private View developerPhonePanel;
  private LayoutInflater layoutInflater;
  private TextView developerWebpageText;
  private TextView developerEmailText;
  private TextView developerPhoneText;
  private String packageName;
  /**
   * The download for this package, looked up in DownloadCache at creation or set by the install
   * and update buttons; it is not the object passed to bindDetails, so the button state for a
   * running download comes from here.
   */
  private AppDownload app;

  private NumberFormat currencyFormat;
  private NumberFormat usCurrencyFormat;

  private IconLoader iconLoader;
  private ImageLoader previewLoader;
  
  /**
   * Copied from the loaded details in onLoaded; a null or empty URL makes install and update open
   * the store page instead of downloading.
   */
  private String downloadUrl;
  private int fileLength;

  /**
   * One holder per preview slot, indexed by the position handed to the image loader; replaced on
   * every bindPreviews.
   */
  private PreviewHolder[] previewHolderList;
  private int previewCount;
  /**
   * Counts finished preview loads against previewCount and is reset to zero on each bind.
   */
  private int loadedPreviewCount;

  private void bindDetails(AppDownload download) {
    if (download == null) {
      return;
    }

    // The folder line is shown when the folder is non-empty and is never hidden here, so otherwise
    // it keeps the visibility set by the layout.
    String folder = download.getFolder();
    if (folder != null && folder.length() > 0) {
      String message = getResources().getString(R.string.market_message_folder, folder);
      folderText.setText(message);
      folderText.setVisibility(View.VISIBLE);
    }
    
    String imageUrl = MarketConfig.repositoryAppsUrl + download.getId() + "/" + download.getIcon(); 
    iconLoader.display(imageUrl, iconView);
    
    setTitleText(download.getName());
    nameText.setText(download.getName());
    providerText.setText(download.getProvider());
    ageText.setText(download.getAgeLabel());
    dateText.setText(download.getDate());
    osText.setText(download.getOs());
    fileSizeText.setText(download.getFileSize());

    // Each inner list is a group of alternatives joined by the label_or string, so groups [[A, B],
    // [C]] render as a bullet line with A and B, a line break, then a bullet line with C.
    ArrayList<ArrayList<AppInfo>> groups = download.getRequirements();
    if (!groups.isEmpty()) {
      String or = getString(R.string.label_or);
      boolean first = true, firstItem;

      StringBuilder builder = new StringBuilder();
      ArrayList<String> idList = new ArrayList<String>();
      for (ArrayList<AppInfo> entries : groups) {
        if (!first) {
          builder.append("<br/>");
        }
        builder.append("&bull; ");
        firstItem = true;
        for (AppInfo entry : entries) {
          if (!firstItem) {
            builder.append(" ").append(or).append(" ");
          }
          builder.append(entry.getName());
          idList.add(entry.getId());
          firstItem = false;
        }
        first = false;
      }

      requirementText.setText(HtmlUtils.fromHtml(builder.toString()));
      requirementPanel.setVisibility(View.VISIBLE);
    } else {
      requirementPanel.setVisibility(View.GONE);
    }

    String description = download.getDescription();
    if (description == null) {
      descriptionText.setText("");
    } else {
      descriptionText.setText(HtmlUtils.fromHtml(description));
    }

    bindPreviews(download);

    // getPackageInfo throws when the package is not installed, which lands in the catch and clears
    // both flags; when it is installed, an installed version code of 3 against a repository
    // version code of 5 marks it updatable.
    try {
      PackageManager pm = getPackageManager();
      PackageInfo info = pm.getPackageInfo(download.getId(), 0);
      download.setInstalled(true);
      download.setUpdatable(info.versionCode < download.getVersionCode());
    } catch (Exception e) {
      download.setInstalled(false);
      download.setUpdatable(false);
    }

    // A running download takes precedence over the install state, and re-attaching this activity
    // as listener sends further progress to the bar after the page is reopened.
    if (app != null && app.isDownloading()) {
      installButton.setVisibility(View.GONE);
      updateButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(app.getProgress());
      app.setListener(this);
    } else if (download.isUpdatable()) {
      installButton.setVisibility(View.GONE);
      updateButton.setVisibility(View.VISIBLE);
      deleteButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    } else if (download.isInstalled()) {
      installButton.setVisibility(View.GONE);
      updateButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    } else {
      installButton.setVisibility(View.VISIBLE);
      updateButton.setVisibility(View.GONE);
      deleteButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }

    String value = download.getWebpage();
    if (value == null || value.length() == 0) {
      developerWebpagePanel.setVisibility(View.GONE);
    } else {
      developerWebpageText.setText(value);
      developerWebpagePanel.setVisibility(View.VISIBLE);
      developerWebpagePanel.setOnClickListener(new WebsiteClickListener(this, value));
    }

    String email = download.getEmail();
    if (email == null || email.length() == 0) {
      developerEmailPanel.setVisibility(View.GONE);
    } else {
      developerEmailText.setText(email);
      developerEmailPanel.setVisibility(View.VISIBLE);
      developerEmailPanel.setOnClickListener(new EmailClickListener(this, email));
    }

    String phone = download.getPhone();
    if (phone == null || phone.length() == 0) {
      developerPhonePanel.setVisibility(View.GONE);
    } else {
      developerPhoneText.setText(phone);
      developerPhonePanel.setVisibility(View.VISIBLE);
      developerPhonePanel.setOnClickListener(new PhoneClickListener(this, phone));
    }

    // The outer developer panel shows when at least one of webpage, email or phone is non-empty.
    if ((value != null && value.length() != 0) ||
        (email != null && email.length() != 0) ||
        (phone != null && phone.length() != 0)) {
      developerPanel.setVisibility(View.VISIBLE);
    } else {
      developerPanel.setVisibility(View.GONE);
    }
  }

  private void bindPreviews(AppDownload download) {
    String package_ = download.getId();
    ArrayList<String> imageNames = download.getScreenshots();

    String imageUrl = null;
    String videoId = null;
    String youtubeUrl = download.getVideo();

    // The thumbnail is built only when the video URL carries a v parameter, so a video link
    // without a query string adds no preview slot.
    if (youtubeUrl != null && (videoId = extractVideoId(youtubeUrl)) != null) {
      imageUrl = "http://img.youtube.com/vi/" + videoId + "/0.jpg";
    }

    // For example, three screenshots plus a video give four slots; zero slots hides the preview
    // layout.
    int count = imageNames.size() + (imageUrl != null ? 1 : 0);
    previewLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    // Old views are cleared first so that a rebind does not stack previews from an earlier load.
    previewLayout.removeAllViews();

    previewCount = count;
    loadedPreviewCount = 0;

    PreviewHolder[] holderList = new PreviewHolder[count];
    previewHolderList = holderList;

    String strUrl;
    ImageView preview;

    String filename;
    // offset shifts screenshot lookups past the video slot: with a video, slot 1 reads screenshot
    // 0.
    int index = 0, offset = 0;

    // The video thumbnail, if any, takes the first slot
    if (imageUrl != null) {
      View parent = layoutInflater.inflate(R.layout.market_detail_video, previewLayout, false);
      preview = (ImageView)parent.findViewById(R.id.thumbnail);
      holderList[index] = new PreviewHolder();
      holderList[index].view = parent;
      // The slot index goes to the loader as the position and comes back in onBitmapLoaded to find
      // the holder.
      previewLoader.load(index, imageUrl, preview, this);
      ++index;
      ++offset;

      parent.setOnClickListener(new LinkClickListener(this, youtubeUrl));
    }

    while (index < count) {
      filename = imageNames.get(index - offset);
      preview = (ImageView)layoutInflater.inflate(R.layout.market_detail_preview, previewLayout, false);

      holderList[index] = new PreviewHolder();
      holderList[index].view = preview;
      
      strUrl = MarketConfig.repositoryAppsUrl + package_ + "/" + filename;
      previewLoader.load(index, strUrl, preview, this);
      ++index;
    }
  }

  /**
   * Reads the v query parameter: for a URL ending in watch?v=abc&t=5 the query part splits into
   * v=abc and t=5, and the decoded value abc is returned. Only the text between the first and
   * second question mark is read, a parameter with an empty value such as v= is skipped, and a
   * decoding failure moves on to the next parameter.
   */
  private String extractVideoId(String url) {
    String[] params = url.split("\\?");
    if (params == null || params.length <= 1) {
      return null;
    }

    params = params[1].split("&");
    if (params == null) {
      return null;
    }

    for (String param : params) {
      String[] tokens = param.split("=");
      if (tokens != null && tokens.length > 1) {
        try {
          String name = URLDecoder.decode(tokens[0], "UTF-8");
          if ("v".equals(name)) {
            return URLDecoder.decode(tokens[1], "UTF-8");
          }
        } catch (Exception e) {}
      }
    }

    return null;
  }

  @Override
  public void onBitmapLoaded(int position, ImageView view, Bitmap bitmap) {
    PreviewHolder[] holderList = previewHolderList;
    // Ignores positions outside the current holder array, such as a callback from an earlier bind
    // that had more slots.
    if (holderList == null || position >= holderList.length) {
      return;
    }

    int height = ScaleHelper.toPixels(184.0F);
    // Every preview is scaled to the pixel height for 184 units while keeping its aspect ratio: if
    // that height is 368, a 320 by 480 image gets width 320 * 368 / 480 = 245.
    int width = bitmap.getWidth() * height / bitmap.getHeight();

    holderList[position].width = width;
    holderList[position].height = height;

    // Previews are added only once every image has been loaded
    int totalCount = previewCount;
    // Views are added in slot order rather than in arrival order, so the video thumbnail stays
    // first; nothing is added until the last load arrives.
    if (++loadedPreviewCount >= totalCount) {
      LinearLayout layout = previewLayout;
      for (int index = 0; index < totalCount; ++index) {
        layout.addView(holderList[index].view, new LinearLayout.LayoutParams(holderList[index].width, holderList[index].height));
      }
    }

    // The panel is shown as soon as the first preview loads, and the folder line's bottom padding
    // drops to zero.
    previewPanel.setVisibility(View.VISIBLE);
    folderText.setPadding(folderText.getPaddingLeft(), folderText.getPaddingTop(), folderText.getPaddingRight(), 0);
  }

  @Override
  public void onLoaded(AppDownload download) {
    // Kept for the install and update buttons, which build their download from these values rather
    // than from the loaded object.
    downloadUrl = download.getDownloadUrl();
    fileLength = download.getFileLength();
    
    bindDetails(download);
    showContent();
  }

  @Override
  public void finish() {
    super.finish();
    // Stops any pending AppCache load whenever the page closes, including through the close
    // button, a finished download or an uninstall.
    AppCache.cancelLoader();
  }

  @Override
  protected void onCloseClicked() {
    finish();
  }
  
  @Override
  protected void loadData() {
    // The result comes back through onLoaded, with this activity passed as the listener.
    showLoading();
    AppCache.load(this, packageName, this);
  }

  @Override
  public void onComplete() {
    finish();
  }

  @Override
  public void onError(int code) {
    showError(code);
  }

  @Override
  public void onProgress(int percent) {
    progressBar.setProgress(percent);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Shows the loading state again; the reloaded data comes back through onLoaded just like the
      // first load.
      case R.id.button_refresh:
        showLoading();
        AppCache.reload(this, packageName, this);
        break;
      case R.id.button_cancel:
        if (app != null) {
          AppDownload download = app;
          
          // Buttons are restored from the flags stored on the download; a download started from
          // the update button has both flags set, so cancelling it brings back update and delete.
          cancelButton.setVisibility(View.GONE);
          if (download.isUpdatable()) {
            installButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
          } else if (download.isInstalled()) {
            installButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
          } else {
            installButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
          }

          // The task is cancelled and the download is flagged idle with zero progress, so
          // bindDetails no longer treats it as running.
          ApkDownloadManager downloader = download.getTask();
          if (downloader != null) {
            downloader.cancel();
          }

          download.setDownloading(false);
          download.setProgress(0);

          progressBar.setVisibility(View.GONE);
        }
        break;
      case R.id.button_delete: {
        // The page closes before the system uninstall screen is started; if no activity can handle
        // the request, the exception is ignored.
        Intent intent = new Intent(Intent.ACTION_DELETE,  Uri.parse("package:" + packageName));
        finish();
        try {
          startActivity(intent);
        } catch (Exception e) { }
        break;
      }
      case R.id.button_update:
      case R.id.button_install:
    	// With a direct download URL the package is fetched here; otherwise the store's details
    	// page for the package is opened.
    	if(!(downloadUrl == null || downloadUrl.length() == 0)) {    		
          	AppDownload download = new AppDownload(packageName, "");
        	this.app = download;
          
          	download.setDownloadUrl(downloadUrl);
        	download.setFileLength(fileLength);
        	// These flags drive which buttons a cancel restores: both are true for an update and
        	// both are false for an install.
        	download.setInstalled(view.getId() == R.id.button_update);
        	download.setUpdatable(view.getId() == R.id.button_update);
        	
          	// Registered in DownloadCache, the same cache that onCreate reads through getApp for
          	// this package.
          	DownloadCache.put(download);
          	
          	installButton.setVisibility(View.GONE);
          	updateButton.setVisibility(View.GONE);
          	deleteButton.setVisibility(View.GONE);
          	cancelButton.setVisibility(View.VISIBLE);
          	
          	
          	progressBar.setVisibility(View.VISIBLE);
          	progressBar.setProgress(download.getProgress());
          	
          	download.setListener(this);
          	
          	// A freshly built download has no task yet, so this branch always creates the
          	// ApkDownloadManager.
          	ApkDownloadManager downloader = download.getTask();
          	if (downloader == null) {
            	downloader = new ApkDownloadManager();
            	download.setTask(downloader);
          	}
          	downloader.download(getApplicationContext(), download);
          	
          	// Marked as downloading once the download has started; bindDetails uses this flag to
          	// show the cancel button and the progress bar.
          	download.setDownloading(true);
    	} else {    	
		    try {
		      	Intent intent = new Intent(Intent.ACTION_VIEW);
		      	intent.setData(Uri.parse("market://details?id=" + packageName));
		      	finish();
		      	startActivity(intent);
		      	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		    } catch (Exception e) { }
    	}
        break;
      default:
        super.onClick(view);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.market_apps_detail_page);

    findTitleViews();
    setTitleBarBackground(R.drawable.market_bg_titlebar_green);
    setTitleResource(R.string.market_app_name);

    layoutInflater = LayoutInflater.from(this);

    folderText = (TextView)findViewById(R.id.folder);
    iconView = (ImageView)findViewById(R.id.icon);
    nameText = (TextView)findViewById(R.id.name);
    providerText = (TextView)findViewById(R.id.provider);
    installButton = (Button)findViewById(R.id.button_install);
    
    updateButton = (Button)findViewById(R.id.button_update);
    deleteButton = (Button)findViewById(R.id.button_delete);
    cancelButton = (Button)findViewById(R.id.button_cancel);    
    progressBar = (ProgressBar)findViewById(R.id.progress);

    previewPanel = findViewById(R.id.preview_panel);
    previewLayout = (LinearLayout)findViewById(R.id.preview);

    ageText = (TextView)findViewById(R.id.age);
    dateText = (TextView)findViewById(R.id.date);
    osText = (TextView)findViewById(R.id.os);
    fileSizeText = (TextView)findViewById(R.id.file_size);

    requirementPanel = findViewById(R.id.requirement_panel);
    requirementText = (TextView)findViewById(R.id.requirement);
    descriptionText = (TextView)findViewById(R.id.description);

    developerPanel = findViewById(R.id.developer_panel);
    developerWebpagePanel = findViewById(R.id.developer_webpage_panel);
    developerEmailPanel = findViewById(R.id.developer_email_panel);
    developerPhonePanel = findViewById(R.id.developer_phone_panel);
    developerWebpageText = (TextView)findViewById(R.id.developer_webpage);
    developerEmailText = (TextView)findViewById(R.id.developer_email);
    developerPhoneText = (TextView)findViewById(R.id.developer_phone);

    View button = findViewById(R.id.button_refresh);
    button.setOnClickListener(this);
    installButton.setOnClickListener(this);
    
    updateButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    iconLoader = new IconLoader(getApplicationContext(), R.drawable.market_ic_app_default);
    previewLoader = new ImageLoader(getApplicationContext());

    Intent intent = getIntent();
    if (intent != null) {
      // The package id comes from the id extra, falling back to the id query parameter of the
      // intent's data URI; without either, the page closes at once.
      String value = intent.getStringExtra("id");
      if (value == null) {
        Uri data = intent.getData();
        if (data != null) {
          value = data.getQueryParameter("id");
        }
      }
      if (value == null) {
        finish();
        return;
      }
      packageName = value;
      // May be null, in which case bindDetails picks the buttons from the installed state alone.
      app = DownloadCache.getApp(value);

      // Both formats drop fraction digits; one follows the device locale and the other is fixed to
      // US.
      currencyFormat = NumberFormat.getCurrencyInstance();
      usCurrencyFormat = NumberFormat.getCurrencyInstance(Locale.US);
      currencyFormat.setMaximumFractionDigits(0);
      usCurrencyFormat.setMaximumFractionDigits(0);
    }
  }
}
