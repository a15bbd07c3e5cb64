/*
 * Shows a popup of actions (copy, delete, share, favorite, rename) for one history entry and hides
 * some of them depending on mode. The constructor builds the view and dims the host activity to
 * alpha 0.8, and the dismiss listener restores it. onClick finds the entry through callback, which
 * it casts to HistoryPopupCallback, using that callback's fragment.historyList and position. It
 * runs the chosen action and then always dismisses the popup. The caller must assign a non-null
 * HistoryPopupCallback to callback before any click, or the cast or the field access fails.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.document.util.DocumentUtils;
import app.event.HistoryChangedEvent;
import app.util.AppUtils;
import app.history.DismissClickListener;
import app.history.HistoryFragment;
import app.history.HistoryPopupCallback;
import app.history.RenameClickListener;

import com.mobile.translator.bean.HistoryBean;
import com.snap.hi.translator.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * 项目列表弹窗
 */
public class ItemActionPopup extends PopupWindow implements View.OnClickListener {

	//popup 窗口里的ContentView
	public View contentView;

	/**
	 * Decides which options stay visible: 0 hides favor and rename; 1 shows favor with an icon
	 * chosen by collected and hides rename; 2 hides favor and copy; 5 leaves only delete and
	 * share; any other value shows all five.
	 */
	public int mode;
	/**
	 * Read only once, in the constructor, and only in mode 1, to pick the favorite icon; onClick
	 * checks the live collection state instead.
	 */
	public boolean collected;
	public Context context;

	/**
	 * Typed as the empty PopupCallback marker, but every branch of onClick casts it to
	 * HistoryPopupCallback.
	 */
	public PopupCallback callback;

	/**
	 * The context must be an Activity, because the constructor and the dismiss listener both cast
	 * it for setWindowAlpha; any other Context throws ClassCastException.
	 */
	public ItemActionPopup(Context context, int mode, boolean collected) {
		super(context);
		this.context = context;
		this.mode = mode;
		this.collected = collected;

		contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop_window, null);
		//item actions
		View pop_copy = contentView.findViewById(R.id.pop_copy);
		View pop_delete = contentView.findViewById(R.id.pop_delete);
		View pop_share = contentView.findViewById(R.id.pop_share);
		View pop_favor = contentView.findViewById(R.id.pop_favor);
		View pop_rename = contentView.findViewById(R.id.pop_rename);
		//item_favor_collected icon
		ImageView favor = contentView.findViewById(R.id.item_favor_img);
		pop_copy.setOnClickListener(this);
		pop_delete.setOnClickListener(this);
		pop_share.setOnClickListener(this);
		pop_favor.setOnClickListener(this);
		pop_rename.setOnClickListener(this);
		//根据情况调整选项
		switch (this.mode) {
			case 0:
				pop_favor.setVisibility(View.GONE);
				pop_rename.setVisibility(View.GONE);
				break;
			case 1:
				// Shows the collected icon when the entry is already a favorite, otherwise the
				// plain favor icon.
				favor.setImageResource(this.collected ? R.drawable.icon_result_collected : R.drawable.pop_favor);
				pop_rename.setVisibility(View.GONE);
				break;
			case 2:
				pop_favor.setVisibility(View.GONE);
				pop_copy.setVisibility(View.GONE);
				break;
			case 5:
				pop_favor.setVisibility(View.GONE);
				pop_copy.setVisibility(View.GONE);
				pop_rename.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		this.setContentView(contentView);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		//设置 Popup Window 的宽和高
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置popup 窗口可点击
		this.setFocusable(true);
		//设置点击窗口外边窗口消失
		this.setOutsideTouchable(true);
		//刷新窗口状态
		this.update();
		//设置背景透明
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//设置透明度。
		setWindowAlpha((Activity) context, 0.8f);
		// Without this listener, the 0.8 alpha set just above would stay on the activity after the
		// popup closes.
		this.setOnDismissListener(new PopupDismissListener(this));
	}

	@Override
	public void onClick(View v) {
		// Each case breaks out to the dismiss() call at the end, so the popup closes after any
		// action, including rename, whose dialog lives on its own.
		switch (v.getId()) {
			case R.id.pop_copy: {
				HistoryPopupCallback popupCallback = (HistoryPopupCallback) this.callback;
				// position indexes the fragment's current historyList, so it must still match the
				// list when the click arrives.
				HistoryBean item = popupCallback.fragment.historyList.get(popupCallback.position);
				// "xx" marks an item without a translation
				String text = !"xx".equals(item.getTargetText())
						? item.getSourceText() + "\n" + item.getTargetText()
						: item.getSourceText();
				((ClipboardManager) popupCallback.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
				// The confirmation toast is shown only after the clipboard has been set.
				AppUtils.showToast(popupCallback.fragment.getContext(), R.string.toast_translation_copy_ok);
				break;
			}
			case R.id.pop_delete: {
				HistoryPopupCallback popupCallback = (HistoryPopupCallback) this.callback;
				// type tells which file backs the entry: 0 is an image at getImgUrl, 2 is a PDF at
				// getPdfUrl, and 5 is a document whose files depend on getDocType.
				int itemMode = popupCallback.type;
				if (itemMode == 0) {
					File file = new File(popupCallback.fragment.historyList.get(popupCallback.position).getImgUrl());
					if (file.exists() && file.isFile()) {
						boolean delete = file.delete();
						Log.e(HistoryFragment.TAG, "delete:" + delete);
					}
				} else if (itemMode == 2) {
					File file = new File(popupCallback.fragment.historyList.get(popupCallback.position).getPdfUrl());
					if (file.exists() && file.isFile()) {
						boolean delete = file.delete();
						Log.e(HistoryFragment.TAG, "delete:" + delete);
					}
				} else if (itemMode == 5) {
					HistoryBean bean = popupCallback.fragment.historyList.get(popupCallback.position);
					// Doc types 1 and 3 own a single file; type 2 also owns a resource folder.
					if (bean.getDocType() == 1 || bean.getDocType() == 3) {
						File file = new File(bean.getDocPath());
						if (file.exists()) {
							file.delete();
						}
					} else if (bean.getDocType() == 2) {
						File docFile = new File(bean.getDocPath());
						if (docFile.exists()) {
							docFile.delete();
						}
						// remove the resource folder together with its files
						File resourceDir = new File(bean.getResourcePath());
						if (resourceDir.exists()) {
							File[] files = resourceDir.listFiles();
							for (File child : files) {
								child.delete();
							}
							// File.delete removes a directory only when it is empty, so its direct
							// children are deleted first.
							resourceDir.delete();
						}
					}
				}
				// The database row is removed after its files, using the id from the same list
				// entry, and the event is posted last so that subscribers reload a list that no
				// longer has it.
				LitePal.delete(HistoryBean.class, popupCallback.fragment.historyList.get(popupCallback.position).getId());
				EventBus.getDefault().post(new HistoryChangedEvent());
				break;
			}
			case R.id.pop_share: {
				HistoryPopupCallback popupCallback = (HistoryPopupCallback) this.callback;
				int itemMode = popupCallback.type;
				// Entries that are neither documents (5) nor PDFs (2) are shared as source text
				// plus translation, with the same "xx" rule as copy.
				if (itemMode != 5 && itemMode != 2) {
					HistoryBean item = popupCallback.fragment.historyList.get(popupCallback.position);
					String text = !"xx".equals(item.getTargetText())
							? item.getSourceText() + "\n" + item.getTargetText()
							: item.getSourceText();
					AppUtils.shareText(popupCallback.fragment.getActivity(), text);
					break;
				}
				// Mode 5 shares the document path and mode 2 shares the PDF path.
				String docPath = itemMode == 5
						? popupCallback.fragment.historyList.get(popupCallback.position).getDocPath()
						: popupCallback.fragment.historyList.get(popupCallback.position).getPdfUrl();
				HistoryFragment.shareFile(popupCallback.fragment, docPath, popupCallback.fragment.getContext());
				break;
			}
			case R.id.pop_favor: {
				HistoryPopupCallback popupCallback = (HistoryPopupCallback) this.callback;
				HistoryBean bean = popupCallback.fragment.historyList.get(popupCallback.position);
				// Toggles the favorite. The lookup and the removal key on target language and
				// source text, while adding also records source language and translation.
				if (DocumentUtils.isCollected(bean.getTargetLanguage(), bean.getSourceText())) {
					DocumentUtils.removeCollection(bean.getTargetLanguage(), bean.getSourceText(), bean.getTargetText());
					break;
				}
				DocumentUtils.addCollection(bean.getSourceLanguage(), bean.getTargetLanguage(), bean.getSourceText(),
						bean.getTargetText());
				break;
			}
			case R.id.pop_rename: {
				HistoryPopupCallback popupCallback = (HistoryPopupCallback) this.callback;
				// Builds the rename dialog; RenameClickListener receives the EditText so it can
				// read the new name when OK is pressed.
				View renameView = LayoutInflater.from(popupCallback.fragment.getContext()).inflate(R.layout.pdf_rename, null);
				AppUtils.styleDialogView(renameView);
				EditText nameEdit = renameView.findViewById(R.id.pdf_rename_et);
				new AlertDialog.Builder(popupCallback.fragment.getContext())
						.setTitle(popupCallback.fragment.getResources().getString(R.string.pdf_rename_dialog_title))
						.setView(renameView)
						.setPositiveButton(android.R.string.ok, new RenameClickListener(popupCallback, nameEdit))
						.setNegativeButton(android.R.string.cancel, new DismissClickListener(popupCallback))
						.create().show();
				break;
			}
			default:
				break;
		}
		this.dismiss();
	}

	/**
	 * Changes the alpha of the activity's own window and adds FLAG_DIM_BEHIND. It is called with
	 * 0.8 when the popup opens and with 1.0 on dismiss.
	 */
	public final void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.alpha = alpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(params);
	}

	/**
	 * Empty marker type; the only implementation this class uses is HistoryPopupCallback.
	 */
	public interface PopupCallback {
	}
}
