/*
 * Fetches sprite sheet lists for a channel or VOD item through the middleware service and shows
 * the frame for the requested time in each registered listener's sprite image view. requestSprites
 * decides whether the cached window already covers the time, whether to store a window as pending
 * while a list request is running, or whether to start a new request. The response feeds
 * onSpriteListLoaded, which sorts the sheets, recomputes the window, draws, and then sends any
 * pending request. updateSprites keeps two Picasso targets: one for the sheet at the current time
 * and one preloading a neighbouring sheet, promoting the preload when it already holds the needed
 * frame. init must run first, since it sets the listener list and context.
 */
package com.torteria.tvbox.core.mw;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.player.callbacks.BasePlayerSpriteListener;
import app.util.CommonUtils;

import com.torteria.tvbox.core.player.BasePlayerUiInfoController;
import com.torteria.tvbox.core.widgets.SpriteViewTarget;
import com.torteria.tvbox.models.SpriteDataModel;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mv.medianet.app.androidtv.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpriteLoader {
	public SpriteViewTarget currentTarget,nextTarget;
	public PuzzlewareMW puzzlewareApi;
	public ArrayList listeners;
	public Context context;
	public Call listCall;
	public List spriteList;

	public long pendingStart,pendingEnd;

	public long contentId,requestedTime;
	public long windowStart,windowEnd;
	public boolean useEndTime, isChannel;

	/**
	 * Channel times are rounded down to multiples of this 15-minute slice (900,000 ms).
	 */
	private static final int SPRITE_SLICE_MS = 15 * 60 * 1000;
	/**
	 * Half-width of the channel window around a slice: 30 minutes (1,800,000 ms) on each side.
	 */
	private static final int SPRITE_WINDOW_MS = 30 * 60 * 1000;

	public final SpriteLoader init(PuzzlewareMW puzzlewareApi, Context context) {
		this.puzzlewareApi = puzzlewareApi;
		this.context = context;
		this.listeners = new ArrayList();
		return this;
	}

	public final void requestSprites(long contentId,long offset,boolean isChannel,boolean onEnd) {
		// A different content id or channel/VOD kind discards the cached list, window and targets
		// before anything else.
		if(this.contentId!=contentId || this.isChannel!=isChannel) {
			reset();
			this.contentId = contentId;
			this.isChannel = isChannel;
		}

		// The sprites have no data
		if(this.contentId<0) {
			// A negative id shows the empty placeholder in every view instead of a frame.
			applyBitmap(null);
			return;
		}

		useEndTime = onEnd;
		requestedTime = offset;

		if(isChannel) {
			// A channel time ahead of the clock is treated as now.
			long t = Math.min(requestedTime,System.currentTimeMillis());
			if(contentId<0 || contentId==Long.MAX_VALUE) {
				return;
			}

			boolean bad = t<0 || t == Long.MAX_VALUE;
			long now = System.currentTimeMillis();
			// Align to a 15 minute slice and cover 30 minutes on each side of it
			long sliceStart = bad ? now : t;
			// Example: t = 1,000,000,000 gives 1,000,000,000 / 900,000 = 1111 slices, so
			// sliceStart = 999,900,000, start = 998,100,000 and end = 1,001,700,000.
			sliceStart = (sliceStart / SPRITE_SLICE_MS) * SPRITE_SLICE_MS;

			long start = sliceStart - SPRITE_WINDOW_MS;
			long end = sliceStart + SPRITE_WINDOW_MS;

			// When the wanted range reaches past now, it is enough that the slice start lies in
			// the cached window and the window ends after now; otherwise the whole range must lie
			// inside the window.
			if(end > now ? (start >= windowStart && sliceStart <= windowEnd && now < windowEnd)
						 : (start >= windowStart && end <= windowEnd)) {
				// Sprites are requested and a window contains them
				pendingStart = 0;
				pendingEnd = 0;

				// Redraw a current frame
				if(spriteList != null) {
					updateSprites();
				}
			} else if(sliceStart>=windowStart && sliceStart<=windowEnd && listCall!=null) {
				// Sprites are not requested, but we can store a next window to request it later
				// (a recent window is being requested at a moment)
				pendingStart = start;
				pendingEnd = end;
			} else {
				// Sprites are not requested at all, request a set
				windowStart = start;
				windowEnd = end;
				// The window set here is replaced by the real bounds of the returned sheets when
				// the response arrives.
				requestSpriteList(this.contentId,windowStart,windowEnd);
			}
		} else {
			if(contentId<0 || contentId==Long.MAX_VALUE) {
				// No sprites to load
				return;
			}

			// A VOD item uses one request for its whole length; while that request is running
			// nothing is done here, and the stored requestedTime is drawn when the list arrives.
			if(spriteList!=null) {
				updateSprites();
			} else if(listCall==null) {
				windowStart = 0;
				windowEnd = Long.MAX_VALUE;
				requestSpriteList(this.contentId,0,Long.MAX_VALUE);
			}
		}
	}

	public final void releaseCurrentTarget() {
		if(currentTarget!=null) {
			currentTarget.listener = null;
			Picasso.get().cancelRequest(currentTarget);
			currentTarget = null;
		}
	}

	public final void requestSpriteList(long contentId,long offsetFrom,long offsetTo) {
		PuzzlewareMW api = puzzlewareApi;
		// Cancelling the running call means its onFailure sees isCanceled and does not clear the
		// list.
		if(listCall!=null) {
			listCall.cancel();
			listCall = null;
		}
		if(isChannel) {
			// Channel offsets are sent in seconds, narrowed to int; the VOD request takes no
			// range.
			listCall = api.puzzlewareService.channelSprites((int)contentId,(int)(offsetFrom/1000),(int)(offsetTo/1000));
		} else {
			listCall = api.puzzlewareService.vodSprites(contentId);
		}
		if(listCall!=null) {
			listCall.enqueue(new SpriteListCallback());
		}
	}

	public class SpriteListCallback implements Callback<RemoteAPI.PuzzlewareSpriteListData>
	{
		@Override
		public final void onResponse(Call call,Response response)
		{
			// Clears the running call so a later requestSprites may start a new one.
			listCall = null;
			RemoteAPI.PuzzlewareSpriteListData res = (RemoteAPI.PuzzlewareSpriteListData)response.body();
			// A non-success HTTP code or an empty body leaves spriteList null.
			if(!MwUtils.isSuccessCode(response.raw().code()) || res==null) {
				Log.w("TVBoxCore","No sprite list!");
				onSpriteListLoaded(SpriteLoader.this,null);
				return;
			}

			if(!res.haveValidData()) {
				onSpriteListLoaded(SpriteLoader.this,null);
				return;
			}

			ArrayList<SpriteDataModel> models = new ArrayList<>();
			for(RemoteAPI.PuzzlewareSprite sprite:res.sprites) {
				SpriteDataModel model = res.toModel(sprite);
				models.add(model);
			}

			onSpriteListLoaded(SpriteLoader.this,models);
		}

		@Override
		public final void onFailure(Call call, Throwable error) {
			if(listCall==call) {
				listCall = null;
			}
			if(!call.isCanceled()) {
				CommonUtils.logErrorWithBuilder(error,new StringBuilder("No sprite list! ("), ")", "TVBoxCore");
				onSpriteListLoaded(SpriteLoader.this,null);
			}
		}
	}

	/**
	 * A null list sets spriteList to null and returns, leaving the window and pending values as
	 * they were.
	 */
	public static void onSpriteListLoaded(SpriteLoader loader,ArrayList models) {
		loader.spriteList = models;
		if(models==null) {
			Log.w("TVBoxCore","Sprite list request failed!");
			return;
		}
		// Null entries sort first, then sheets by ascending startOffset, so findSpriteModel can
		// treat each sheet as ending where the next begins.
		Collections.sort(models,(Comparator<SpriteDataModel>)(o1,o2)-> {
			if(o1==null) {
				return o2!=null ? -1 : 0;
			}
			if(o2==null) {
				return 1;
			}
			return Long.compare(o1.startOffset,o2.startOffset);
		});

		if(models.size()>0) {
			loader.windowStart = ((SpriteDataModel)models.get(0)).startOffset;
			SpriteDataModel last = (SpriteDataModel)CommonUtils.getItemFromEnd(1,models);
			// Example: last sheet starting at 1,000,000 with 10 columns, 10 rows and 2 pages gives
			// windowEnd = 1,000,000 + 200 - 1 = 1,000,199.
			loader.windowEnd = last.startOffset + last.columns*last.rows*last.pages - 1;
		}

		loader.spriteList = models;
		loader.updateSprites();
		// Request the window stored while the previous list was loading
		if(loader.pendingStart>0 && loader.pendingEnd>0) {
			loader.requestSpriteList(loader.contentId,loader.pendingStart,loader.pendingEnd);
			loader.pendingStart = 0;
			loader.pendingEnd = 0;
		}
	}

	/**
	 * Scans the sorted list for the sheet covering ms, with a sheet covering up to the next
	 * sheet's start and the last up to its own endOffset. It returns a new copy whose endOffset is
	 * that bound. Example: starts 0, 600, 1200 with the last ending at 1800 and ms = 700 gives the
	 * second sheet with endOffset 1200.
	 */
	public final SpriteDataModel findSpriteModel(long ms) {
		if(spriteList==null) {
			return null;
		}

		int size = spriteList.size();
		SpriteDataModel model = null;
		long to = 0;
		for(int i=0;i<size;i++) {
			model = (SpriteDataModel)spriteList.get(i);
			to = (i+1 < size) ? ((SpriteDataModel)spriteList.get(i+1)).startOffset : model.endOffset;
			if(ms>=model.startOffset && ms<to) {
				break;
			}
			model = null;
		}
		if(model==null) {
			return null;
		}
		SpriteDataModel result = new SpriteDataModel(model.startOffset,model.url,model.columns,model.rows,model.pages,model.tileWidth,model.tileHeight);
		result.endOffset = model.endOffset;
		// A non-positive bound keeps the copied endOffset.
		if(to<=0) {
			return result;
		}
		result.endOffset = to;
		return result;
	}

	public final void updateSprites() {
		// Load frames dynamically by previously requested window
		final Context context = this.context;
		final long now = System.currentTimeMillis();
		// Channels never show a frame later than the current time.
		final long offset = isChannel ? Math.min(requestedTime,now) : requestedTime;
		SpriteDataModel current = findSpriteModel(offset);
		if(current==null || context==null) {
			return;
		}

		String url = current.url;
		// The neighbour to preload is the sheet after the current one when useEndTime is set,
		// otherwise the one just before its start.
		long onEndTime = useEndTime ? current.endOffset : current.startOffset-1;
		if(isChannel) {
			onEndTime = Math.min(onEndTime,now);
		}
		SpriteDataModel next = findSpriteModel(onEndTime);

		// Skip preloading the same sprite
		if(next==current) {
			next = null;
		}
		String urlNext = next!=null ? next.url : null;

		// The current target is kept when it already holds the frame for this offset and URL.
		boolean doLoadCurrent = currentTarget==null || !currentTarget.containsFrame(offset,url, isChannel);
		boolean doLoadNext = true;

		if(nextTarget!=null) {
			// The preloaded target holds the needed frame, so it becomes current and gets a
			// listener to draw when its load completes.
			if(doLoadCurrent && nextTarget.containsFrame(offset,url, isChannel)) {
				// A current sprite is undefined yet, but OK as it's being preloaded
				releaseCurrentTarget();
				currentTarget = nextTarget;
				currentTarget.listener = new SpriteTargetLoadListener(this);
				nextTarget = null;
				doLoadCurrent = false;
			} else {
				// The preload is kept only if it already holds the neighbour's frame.
				doLoadNext = !nextTarget.containsFrame(onEndTime,urlNext, isChannel);
			}
		}

		// Load the current frame
		if(doLoadCurrent) {
			releaseCurrentTarget();
			currentTarget = new SpriteViewTarget(current,context);
			currentTarget.listener = new SpriteTargetLoadListener(this);

			if(isChannel) {
				long curTime = System.currentTimeMillis();
				// Sheets whose end plus columns is after now are loaded through
				// MwUtils.createImageRequest; older sheets use the shared Picasso instance.
				if(current.endOffset + current.columns > curTime) {
					// Sprite ends near the current time, load it through MwUtils
					RequestCreator r = MwUtils.createImageRequest(url);
					r.noPlaceholder();
					r.into(currentTarget);
				} else {
					RequestCreator r = Picasso.get().load(url);
					r.noPlaceholder();
					r.into(currentTarget);
				}
			} else {
				RequestCreator r = Picasso.get().load(url);
				r.noPlaceholder();
				r.into(currentTarget);
			}
		}

		// Preload the next frame
		if(doLoadNext && next!=null) {
			if(nextTarget!=null) {
				nextTarget.listener = null;
				Picasso.get().cancelRequest(nextTarget);
				nextTarget = null;
			}
			// A preload target gets no listener, so finishing its load draws nothing until it is
			// promoted.
			nextTarget = new SpriteViewTarget(next,context);

			if(isChannel) {
				long curTime = System.currentTimeMillis();
				if(next.endOffset + next.columns > curTime) {
					// Sprite ends near the current time, load it through MwUtils
					RequestCreator r = MwUtils.createImageRequest(urlNext);
					r.noPlaceholder();
					r.into(nextTarget);
				} else {
					RequestCreator r = Picasso.get().load(urlNext);
					r.noPlaceholder();
					r.into(nextTarget);
				}
			} else {
				RequestCreator r = Picasso.get().load(urlNext);
				r.noPlaceholder();
				r.into(nextTarget);
			}
		}

		// With no new current load started, the frame is drawn at once; a started load draws
		// through SpriteTargetLoadListener when it finishes.
		if(!doLoadCurrent) {
			applyBitmap(currentTarget.cropFrame(offset));
		}
	}

	/**
	 * Each listener must be a BasePlayerSpriteListener. A null bitmap clears the image and shows a
	 * light gray background; the view and any gradient are made visible in both cases.
	 */
	public final void applyBitmap(Bitmap bitmap) {
		for(Object listener:listeners) {
			BasePlayerUiInfoController controller = ((BasePlayerSpriteListener)listener).fragment.uiInfoController;
			ImageView spriteView = controller.spriteImage;
			if(spriteView==null) {
				continue;
			}
			if(bitmap==null) {
				spriteView.setImageBitmap(null);
				spriteView.setBackgroundColor(spriteView.getResources().getColor(R.color.light_gray, null));
			} else {
				spriteView.setBackgroundColor(0);
				spriteView.setImageBitmap(bitmap);
			}
			spriteView.setVisibility(View.VISIBLE);
			View spriteGradient = controller.spriteImageGradient;
			if(spriteGradient!=null) {
				spriteGradient.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Cancels the running request and drops the list, window and both targets; contentId becomes
	 * 0, so the next requestSprites with a non-zero id resets again.
	 */
	public final void reset() {
		if(listCall!=null) {
			listCall.cancel();
			listCall = null;
		}
		spriteList = null;
		contentId = 0;
		windowStart = windowEnd = 0;
		releaseCurrentTarget();
		if(nextTarget!=null) {
			nextTarget.listener = null;
			Picasso.get().cancelRequest(nextTarget);
			nextTarget = null;
		}
	}

	public interface LoadListener {

	}
}
