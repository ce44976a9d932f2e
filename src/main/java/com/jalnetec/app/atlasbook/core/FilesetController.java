/*
 * Manages the app's filesets: downloading them, deleting them and checking which are present.
 * Downloads go through a FilesetDownloader, while lookups and deletes go through a FilesetHandler;
 * both are created on first use and reused. The handler is built once, with callbacks that do
 * nothing, a template stream read from the app's assets and the configuration engine's NB context.
 * A fileset counts as present when the handler returns it without throwing.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalnetec.ab.fileset.Fileset;
import com.jalnetec.ab.fileset.FilesetException;
import com.jalnetec.ab.fileset.FilesetHandler;
import com.jalnetec.ab.fileset.FilesetListener;
import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.ab.fileset.FilesetTemplateReader;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;

import java.io.InputStream;

public class FilesetController {

	private FilesetDownloader downloader;

	/**
	 * Set on the first getFilesetHandler call and never cleared here, so hasFilesetHandler reports
	 * whether that first call has happened.
	 */
	private FilesetHandler filestHandler;

	private Context context;

	FilesetController(Context contxt)
	{
		this.context = contxt;
	}

	public void downloadFilesets(FilesetProperty[] filesets, FilesetDownloader.DownloadListener dl)
	{
		getFilesetDownloader().downloadIfNecessary(filesets, dl);
	}

	public void deleteFileset(String filesetName)
	{
		// Builds a property from the name alone. A lookup failure is printed and swallowed, so the
		// caller gets no signal when nothing was deleted.
		FilesetProperty filesetProperty = new FilesetProperty(filesetName);
		try
		{
			getFilesetHandler().getFileset(filesetProperty).delete();
		}
		catch (FilesetException e)
		{
			e.printStackTrace();
		}
	}
	
	public void deleteFileset(FilesetProperty[] filesets)
	{
		for (int i = 0; i < filesets.length; i++)
		{
			// Each entry is tried separately, so a missing fileset is skipped and the rest are
			// still deleted.
			try
			{
				getFilesetHandler()
						.getFileset(filesets[i]).delete();
			}
			catch (FilesetException e)
			{
				e.printStackTrace();
			}
		}
	}

	
	public void cancelDownloadFilesets()
	{
		getFilesetDownloader().doCancelDownloadFileset();
	}
	
	public void cleanFilesetDownloader()
	{
		// The next download or cancel then builds a fresh downloader, so a cancel after this
		// targets the new instance.
		downloader = null;
	}

	public boolean isFilesetValid()
	{
		// every configured fileset from index 0 to 8 must be present
		for (int i = 0; i <= 8; ++i)
		{
			FilesetProperty fp = new FilesetProperty(
					UiEngine.getInstance().getConfigEngine().getFilesetName(i));
			// Stops at the first missing fileset, so at most nine names are checked.
			if (!hasWantedStore(fp))
				return false;
		}
		return true;
	}

	public boolean hasWantedStore(FilesetProperty filesetProperty)
	{
		try
		{
			// Only the exception matters: the returned fileset is discarded, and any
			// FilesetException counts as absent.
			getFilesetHandler().getFileset(filesetProperty);
		}
		catch (final FilesetException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private FilesetDownloader getFilesetDownloader()
	{
		if (downloader == null)
		{
			downloader = new FilesetDownloader(context);
		}
		return downloader;
	}

	public boolean hasFilesetHandler()
	{
		if (filestHandler == null)
			return false;
		else
			return true;
	}

	public FilesetHandler getFilesetHandler()
	{
		if (filestHandler != null)
		{
			return filestHandler;
		}
		// The listener ignores every callback, so the handler's own progress and errors don't
		// reach this class's callers.
		filestHandler = FilesetHandler.getHandler(new FilesetListener()
		{

			@Override
			public void onRequestCancelled(NBHandler requestor)
			{
			}

			@Override
			public void onFilesetDownloadStart(
					FilesetProperty filesetProperties, FilesetHandler handler)
			{
			}

			@Override
			public void onFilesetDownloadEnd(Fileset filesetProperties,
					FilesetHandler handler)
			{
			}

			@Override
			public void onRequestComplete(NBHandler requestor)
			{
			}

			@Override
			public void onRequestError(NBException exception,
					NBHandler requestor)
			{
            }

			@Override
			public void onRequestProgress(int progress, NBHandler requestor)
			{
			}

			@Override
			public void onRequestStart(NBHandler requestor)
			{
			}

			@Override
			public void onRequestTimedOut(NBHandler requestor)
			{
			}
		}, new FilesetTemplateReader()
		{

			@Override
			public InputStream getFilesetTemplateStream()
			{
				// Any failure to open the asset is swallowed, leaving is null, so the reader
				// returns null.
				InputStream is = null;
				try
				{
					AssetManager assetManager = context.getAssets();
					is = assetManager.open("data/n2");
				}
				catch (Exception e)
				{
				}
				return is;
			}
		}, UiEngine.getInstance(context).getConfigEngine().getNBContext());
		return filestHandler;
	}
}
