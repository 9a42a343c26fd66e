/*
 * Binds a story list, optional header views and ad placeholder rows into a RecyclerView. Positions
 * start with the headers and then map onto the story list, offset by the header count. Story rows
 * show a title, a date and a per-type action icon. The icon saves or deletes offline news, or
 * queues, renames and removes audio downloads, through ContentManager and DownloadManager. After a
 * removal the row is dropped in place on the offline pager; otherwise the current fragment's
 * onDataChanged rebinds every row.
 */
package com.lorbelix.pib.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.BaseActivity;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.fragments.BaseFragment;
import com.lorbelix.pib.fragments.OfflineItemsPagerFragment;
import com.lorbelix.pib.manager.AnalyticsManager;
import com.lorbelix.pib.manager.AppPreferences;
import com.lorbelix.pib.manager.ContentManager;
import com.lorbelix.pib.manager.DownloadManager;
import com.lorbelix.pib.manager.TipManager;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.payment.PurchaseManager;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.views.CenteredLinearLayout;
import com.lorbelix.pib.views.StopDownloadDialog;

import java.util.ArrayList;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	/**
	 * Marks ad placeholder rows; getItemViewType compares each story id against it.
	 */
	private String adStoryId = "-1000";
	private boolean adsEnabled = true;
	private StoryClickListener clickListener;
	private ArrayList<View> headerViews;
	private ArrayList<Stories.Story> stories;

	public StoryAdapter(Context context, ArrayList<Stories.Story> stories) {
		this.stories = stories;
		// Placeholders are added to the caller's list object itself, so the caller sees the extra
		// rows too.
		insertAdPlaceholders();
		this.context = context;
		headerViews = new ArrayList<>();
	}

	/**
	 * This constructor stores adsEnabled but never calls insertAdPlaceholders, so no placeholders
	 * are added until setStories.
	 */
	public StoryAdapter(Context context, ArrayList<Stories.Story> stories, boolean adsEnabled) {
		this.stories = stories;
		this.adsEnabled = adsEnabled;
		this.context = context;
		headerViews = new ArrayList<>();
	}

	public void addHeaderView(View view){
		if(headerViews == null) headerViews = new ArrayList<>();
		headerViews.add(view);
	}

	public boolean areAdsEnabled() {
		return adsEnabled;
	}

	public int getHeaderCount(){
		if(headerViews != null) return headerViews.size();

		return 0;
	}

	public void removeHeaderView(int position){
		// Positions at or past the end of the header list are ignored.
		if(headerViews != null && headerViews.size() > position) {
			headerViews.remove(position);
			notifyDataSetChanged();
		}
	}

	public void setStoryClickListener(StoryClickListener clickListener) {
		this.clickListener = clickListener;
	}

	private void insertAdPlaceholders() {
		// No placeholders are added for ad-free purchases, when ads are disabled, or when there is
		// no list.
		if(PurchaseManager.getInstance().isAdFree() || !areAdsEnabled() || stories == null) return;

		// One placeholder goes at index 6 and then every 20 after it, while the size before
		// insertion still reaches that index. With 30 stories, placeholders land at 6 and 26, and
		// 46 ends the loop; a list of exactly 6 gets one at the end.
		int adIndex = 6;
		int count = stories.size();
		while(count >= adIndex) {
			Stories.Story adStory = new Stories.Story(null, adStoryId, null);
			stories.add(adIndex, adStory);

			adIndex += 20;
		}
	}

	/**
	 * The passed list gains its placeholders in place before the full redraw.
	 */
	public void setStories(ArrayList<Stories.Story> stories) {
		this.stories = stories;
		insertAdPlaceholders();
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		ViewHolder vh = null;

		// 1002 inflates a normal story row, 1001 builds an empty CenteredLinearLayout for an ad,
		// and any other type is used as an index into headerViews.
		if (viewType == 1002) {
			View adItem = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_item_story_listing, parent, false);

			vh = new ViewHolder(adItem);
		} else if (viewType == 1001) {
			CenteredLinearLayout layout = new CenteredLinearLayout(context);
			return new AdViewHolder(layout);
		} else {
			return new HeaderViewHolder(headerViews.get(viewType));
		}

		return vh;

	}

	@Override
	public int getItemCount() {
		if(headerViews == null) return stories.size();

		return stories.size() + headerViews.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Header positions double as view types, so they stay distinct from 1001 and 1002 only
		// while there are fewer than 1001 headers.
		if(headerViews != null && position < headerViews.size()) return position;

		String storyId = stories.get(position - headerViews.size()).getId();
		if (!TextUtils.isEmpty(storyId) && storyId.equals(adStoryId)) return 1001;

		return 1002;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Header rows need no binding; later positions are shifted to story-list indices.
		if(headerViews != null) {
			if(position < headerViews.size()) return;
			position = position - headerViews.size();
		}

		if (holder instanceof ViewHolder) {
			final Stories.Story story = stories.get(position);
			ViewHolder mHolder = (ViewHolder) holder;
			// The title is first set from HTML. A non-empty display title replaces it, and the raw
			// title then becomes the subtitle.
			mHolder.titleView.setText(Html.fromHtml(story.getTitle()));

			if (!TextUtils.isEmpty(story.getDisplayTitle())) {
				mHolder.titleView.setText(story.getDisplayTitle());
				mHolder.subtitleView.setText(story.getTitle());
				mHolder.subtitleView.setVisibility(View.VISIBLE);
			} else {
				mHolder.subtitleView.setVisibility(View.GONE);
			}

			if(!TextUtils.isEmpty(story.getDate())) {
				mHolder.dateView.setText(story.getDate());
			} else {
				mHolder.dateView.setText("");
			}


			// News rows toggle offline saving; rows already marked offline show no icon.
			if(story.getType() == Constants.STORYTYPE.NEWS) {
				if(story.isOffline()) {
					mHolder.offlineIcon.setVisibility(View.GONE);
				} else {
					// A recycled row may have hidden the icon or shown the spinner.
					mHolder.offlineIcon.setVisibility(View.VISIBLE);
					mHolder.progressBar.setVisibility(View.INVISIBLE);

					// A saved story shows a delete icon and an unsaved one a save icon, each in
					// its night or day variant.
					if (ContentManager.getInstance().isSaved(story.getId())) {
						if (Constants.nightMode) {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_delete_white);
						} else {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_delete_black);
						}
					} else {
						if (Constants.nightMode) {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_offline_white);
						} else {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_offline_black);
						}
					}

					mHolder.offlineIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Saved state is read again at click time, not taken from bind time.
							if (ContentManager.getInstance().isSaved(story.getId())) {

								// Stories without a URL are identified by the print release URL
								// followed by their id.
								if (!TextUtils.isEmpty(story.getUrl())) {
									ContentManager.getInstance().updateSaved(story.getUrl(), 0);
								} else {
									ContentManager.getInstance().updateSaved(Constants.getPrintReleaseUrl() + story.getId(), 0);
								}

								Toast.makeText(context, "Story removed from offline reading", Toast.LENGTH_SHORT).show();
								BaseFragment currentFragment = ((PIBActivity) context).getCurrentFragment();
								// On the offline pager the removed row is dropped from this list
								// at once; elsewhere the current fragment rebinds the whole list.
								if (currentFragment instanceof OfflineItemsPagerFragment) {

									int indexOf = stories.indexOf(story);
									if (indexOf >= 0) {
										stories.remove(indexOf);
										notifyItemRemoved(indexOf);
									}
								} else {
									((BaseActivity) context).getCurrentFragment().onDataChanged();
								}
							} else {
								((PIBActivity) context).saveStoryOffline(story);
							}
						}
					});
				}
			} else if (story.getType() == Constants.STORYTYPE.AUDIO) {
				// Audio rows that are local files need no action icon.
				if (story.isLocalFile()) {
					mHolder.offlineIcon.setVisibility(View.GONE);
				} else {

					// 0 means the item has not been downloaded
					final int downloadStatus = DownloadManager.getInstance().getStatus(story.getId());

					// Resets recycled rows by hiding the spinner and showing the icon; the status
					// below may then swap them.
					mHolder.progressBar.setVisibility(View.INVISIBLE);
					mHolder.offlineIcon.setVisibility(View.VISIBLE);

					if (downloadStatus != 0) {
						if (downloadStatus == DownloadManager.STATUS_DOWNLOADING) {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_queued);
						} else if (downloadStatus == DownloadManager.STATUS_QUEUED) {
							mHolder.progressBar.setVisibility(View.VISIBLE);
							mHolder.offlineIcon.setVisibility(View.INVISIBLE);
						} else if (downloadStatus == DownloadManager.STATUS_COMPLETED) {
							if (Constants.nightMode) {
								mHolder.offlineIcon.setImageResource(R.drawable.ic_action_delete_white);
							} else {
								mHolder.offlineIcon.setImageResource(R.drawable.ic_action_delete_black);
							}
						} else if (downloadStatus == DownloadManager.STATUS_NONE) {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_download_failed);
						}

						// Any audio row with a non-zero status can be renamed by long-click.
						// Passing true shows the dialog even if the user opted out, and returning
						// false leaves the long press unconsumed.
						mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								showRenameDialog(story, true);

								return false;
							}
						});
					} else {
						// Cleared so a recycled row does not keep another item's rename action.
						mHolder.itemView.setOnLongClickListener(null);
						if (Constants.nightMode) {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_offline_white);
						} else {
							mHolder.offlineIcon.setImageResource(R.drawable.ic_action_offline_black);
						}
					}

					mHolder.offlineIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// When the status is 0 or STATUS_NONE, the story is queued with the
							// listener's source type, or newsOnAirType if there is no listener,
							// and the rename dialog is offered unless the user opted out. Any
							// other status asks before deleting.
							if (downloadStatus == 0 || downloadStatus == DownloadManager.STATUS_NONE) {
								int sourceType = Constants.newsOnAirType;

								if(clickListener != null) {
									sourceType = clickListener.getSourceType();
								}

								story.setSourceType(sourceType);
								DownloadManager.getInstance().queueDownload(story);
								showRenameDialog(story, false);
							} else {
								new StopDownloadDialog(context, "Do you want to remove this item from download?", new StopDownloadDialog.StopDownloadListener() {
									@Override
									public void onStop() {
										DownloadManager.getInstance().deleteDownload(story);

										BaseFragment currentFragment = ((PIBActivity) context).getCurrentFragment();
										if (currentFragment instanceof OfflineItemsPagerFragment) {

											int indexOf = stories.indexOf(story);
											if (indexOf >= 0) {
												stories.remove(indexOf);
												notifyItemRemoved(indexOf);
											}
										} else {
											((BaseActivity) context).getCurrentFragment().onDataChanged();
										}
									}

									@Override
									public void onCancel() {

									}
								}).show();
							}
						}
					});
				}
			} else {
				if (!TextUtils.isEmpty(story.getDate())) {
					mHolder.dateView.setText(story.getDate());
				} else {
					mHolder.dateView.setText("");
				}

				// Other story types show no action icon.
				mHolder.offlineIcon.setVisibility(View.GONE);
			}

			// Read stories appear grey unless they are offline rows; all others use the night or
			// day story colour.
			if (!story.isOffline() && ContentManager.getInstance().isRead(story.getId())) {
				mHolder.titleView.setTextColor(context.getResources().getColor(R.color.grey_color));
				mHolder.dateView.setTextColor(context.getResources().getColor(R.color.grey_color));
			} else {
				if (Constants.nightMode) {
					mHolder.titleView.setTextColor(context.getResources().getColor(R.color.story_color_white));
					mHolder.dateView.setTextColor(context.getResources().getColor(R.color.story_color_white));
				} else {
					mHolder.titleView.setTextColor(context.getResources().getColor(R.color.story_color));
					mHolder.dateView.setTextColor(context.getResources().getColor(R.color.story_color));
				}
			}


			mHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onStoryClicked(story);
				}
			});
		} else {
			// Ad rows only receive their position, headers excluded, as an offset.
			CenteredLinearLayout layout = (CenteredLinearLayout) holder.itemView;
			layout.setOffset(position);
		}
	}

	private void showRenameDialog(final Stories.Story story, boolean override) {

		// override skips the don't-show-again preference and hides its checkbox; long-click
		// renames pass true.
		if(!override && AppPreferences.getInstance().getBoolean("PREF_DONTSHOW_DIALOG", false)) return;

		// The download count is read once, when the dialog opens; if it is exactly 1, the dismiss
		// handler points the user to the Offline section.
		final int count = DownloadManager.getInstance().getDownloadCount();
		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_edit_title);

        final AutoCompleteTextView titleTextView = ((AutoCompleteTextView) dialog.findViewById(R.id.edtTextPlaylistName));
		String title = story.getDisplayTitle();
		if(TextUtils.isEmpty(title)) title = story.getTitle();

		titleTextView.setText(title);

		TextView saveButton = (TextView) dialog.findViewById(R.id.saveText);

		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkbox);
		if(!override) {
			// Tapping the label toggles the checkbox, so either one can be tapped.
			dialog.findViewById(R.id.dontShowAgainText).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
				}
			});
		} else {
			checkBox.setVisibility(View.GONE);
			dialog.findViewById(R.id.dontShowAgainText).setVisibility(View.GONE);
		}

		dialog.findViewById(R.id.crossIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

				// Closing by the cross, by save or by back all pass through here, so the checkbox
				// choice is stored however the dialog closes.
				if(checkBox.isChecked()) {
					AppPreferences.getInstance().putBoolean("PREF_DONTSHOW_DIALOG", true);
					TipManager.getInstance().showTip(context, "View", "To Rename, Long-Click any item from Offline section", new TipManager.TipCallback() {

					});
				}

				if(count == 1) {
					TipManager.getInstance().showTip(context, "View", "Your downloads are present in Offline Item section", new TipManager.TipCallback() {

					});
				}

			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Editable text = titleTextView.getText();
				// An empty title keeps the dialog open and shows a prompt instead.
				if(!TextUtils.isEmpty(text)) {
					DownloadManager.getInstance().updateDisplayTitle(story.getId(), text.toString());

					// The in-memory story's display title changes only on the offline pager;
					// elsewhere only the DownloadManager record is updated.
					BaseFragment currentFragment = ((PIBActivity) context).getCurrentFragment();
				    if(currentFragment instanceof OfflineItemsPagerFragment) {
					    story.setDisplayTitle(text.toString());
					    ((PIBActivity) context).getCurrentFragment().onDataChanged();
				    }

					dialog.dismiss();

					Toast.makeText(context, "Title updated", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "Please enter title", Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialog.show();
	}

	private void onStoryClicked(Stories.Story story) {
        // The full list, placeholders included, and the chosen story are stored on the application
        // before any navigation happens.
        PIBApplication.getInstance().setStories(stories);
        PIBApplication.getInstance().setSelectedStory(story);

        // With a listener, the click is handed to it and tracked as NewsOnAIR; without one, the
        // activity opens the story details and tracks the click as PIB.
        if (clickListener != null) {
            clickListener.onStoryClick(story);
			AnalyticsManager.getInstance().trackEvent("StoryClick", "NewsOnAIR-" + story.getTitle());
        } else {
            ((PIBActivity) context).navigateTo(R.id.navigation_item_story, story);
			AnalyticsManager.getInstance().trackEvent("StoryClick", "PIB-" + story.getTitle());
        }
	}

	/**
	 * getSourceType supplies the source type stamped on audio stories when their download is
	 * queued.
	 */
	public interface StoryClickListener {
		void onStoryClick(Stories.Story story);
		int getSourceType();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView titleView;
		public TextView dateView;
		public TextView subtitleView;
		public ProgressBar progressBar;
		public ImageView offlineIcon;

		public ViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.job_title);
			subtitleView = (TextView) itemView.findViewById(R.id.job_subtitle);
			dateView = (TextView) itemView.findViewById(R.id.job_date);
			offlineIcon = (ImageView) itemView.findViewById(R.id.action_save_offline);
			progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

			// Title style and font size are applied once, when the holder is created, not on each
			// bind.
			AppUtils.setupViews(PIBApplication.getInstance(), R.style.text_style_story, titleView);
			titleView.setTextSize(AppUtils.getFontSize());
		}
	}

	public static class AdViewHolder extends RecyclerView.ViewHolder {

		public AdViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {

		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}
}
