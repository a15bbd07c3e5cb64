/*
 * A RecyclerView adapter that shows each page of a PDF as an image. On bind it renders the page
 * into a white bitmap, writes it to a temporary PNG file, and caches that file by position. Later
 * binds reuse the cached file while it still exists. The PdfRenderer belongs to the caller, and
 * only one page is open at a time because renderPage closes it.
 */
package app.pdf.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.snap.hi.translator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PdfPageAdapter extends RecyclerView.Adapter {

	public PdfRenderer renderer;
	/**
	 * Maps page index to its PNG file. An entry that is null because of a failed write, or whose
	 * file has been deleted, is rendered again.
	 */
	public Map<Integer, File> cachedPages;

	/**
	 * Closes the page it is given, so callers must not close it again; returns null if the temp
	 * file cannot be created.
	 */
	public final File renderPage(PdfRenderer.Page page) {
		// Create a new bitmap and render the page contents into it.
		Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// PdfRenderer draws only the page's content, so the background is filled white first and
		// stays opaque in the PNG.
		canvas.drawColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
		page.close();
		// Create a temporary file for this page's content
		File output = null;
		try {
			output = File.createTempFile("pdf", "cache");
			FileOutputStream fos = new FileOutputStream(output);
			// PNG is lossless, so the quality argument 0 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			// The bitmap is freed once it has been encoded, since only the file is kept.
			bitmap.recycle();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}

	@Override
	public int getItemCount() {
		// One item per PDF page.
		return renderer.getPageCount();
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		PageViewHolder viewHolder = (PageViewHolder) holder;
		if (!cachedPages.containsKey(position)||cachedPages.get(position)==null||!cachedPages.get(position).exists()) {
			PdfRenderer.Page cur = renderer.openPage(position);
			cachedPages.put(position, renderPage(cur));
		}
		File cachedFile = cachedPages.get(position);
		if (cachedFile != null)
			AppUtils.loadImage(viewHolder.imageView.getContext(), viewHolder.imageView, cachedFile.getAbsolutePath());
		// Passing 0 for both measure specs means UNSPECIFIED with size 0.
		viewHolder.itemView.measure(0, 0);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater)
				parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate a new layout from our resources
		View viewItem = inflater.inflate(R.layout.item_pdf_page,
				parent, false);
		// The cast relies on item_pdf_page having an ImageView as its root view.
		ImageView imageView = (ImageView) viewItem;
		return new PageViewHolder(imageView);
	}

	public PdfPageAdapter(PdfRenderer renderer) {
		this.renderer = renderer;
		cachedPages = new LinkedHashMap<>();
	}

	public static class PageViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public PageViewHolder(@NonNull ImageView itemView) {
			super(itemView);
			this.imageView = itemView;
		}
	}
}
