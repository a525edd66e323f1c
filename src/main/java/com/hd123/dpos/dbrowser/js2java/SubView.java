/*
 * Drives a customer-facing secondary screen through one shared instance that owns a full-screen
 * dialog on the sub display, which holds three lightweight embedded Chromium browsers in internal
 * frames: a title browser, a media browser and a detail browser. openSideScreen parses a JSON
 * config into the layout model, page URLs and an image rotation list, then openSubDev builds the
 * window once through initSubDev2, cancels any pending page timer, starts the rotation and applies
 * the layout for the model. Rotation passes back and forth between Java and page script:
 * playVideo2 or playVideo picks the next item on the Swing thread and schedules a setTimeout that
 * calls window.subview back, which reports play time through MediaService and advances. The init
 * and isClosed flags control building, and the close methods dispose everything and clear init.
 */
package com.hd123.dpos.dbrowser.js2java;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.dbrowser.entity.Media;
import com.hd123.dpos.dbrowser.entity.MediaCount;
import com.hd123.dpos.dbrowser.service.MediaService;
import com.hd123.dpos.dbrowser.service.MediaServiceImpl;
import com.hd123.dpos.dbrowser.swing.CommonAdapter;
import com.hd123.dpos.nbs.swing.InnerFrame;
import com.hd123.dpos.dbrowser.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.dbrowser.util.ScreenDeviceUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * All sub-screen state lives in instance fields reached through getInstance, and most methods hand
 * their DOM and layout work to the Swing event thread with invokeLater.
 */
public class SubView {
	/**
	 * Resolved once at construction; when null, initFrame builds no dialog and initSubDev2 skips
	 * the layout, yet init is still set to true.
	 */
	private GraphicsDevice subDevice = ScreenDeviceUtils.getInstance().defaultSubDevice();
	private JDialog frame = null;
	private InnerFrame titleFrame = new InnerFrame();
	private InnerFrame videoFrame = new InnerFrame();
	private InnerFrame detailFrame = new InnerFrame();
	private MediaService mediaService;
	/**
	 * Media item currently shown; the playNext methods do nothing while it is null, and report
	 * reads its id, time and count.
	 */
	private Media md = null;
	/**
	 * True once the browsers and dialog have been built; it guards rebuilding in initSubDev and
	 * initSubDev2 and disposal in the close methods.
	 */
	private boolean init = false;
	/**
	 * Set by closeSideScreen so that initSubDev2 refuses to rebuild; openSubDev clears it first,
	 * so an explicit open still reopens the screen.
	 */
	private boolean isClosed = false;

	/**
	 * Last URLs loaded, kept so the no-argument show methods can reload them; a null or empty
	 * value makes those methods return early.
	 */
	private String showCustomerhtml;
	private String titleHtml;
	private String detailHtml;
	/**
	 * Layout model. openSubDev treats any value other than "advertisement" as sale details, while
	 * initSubDev2 treats any value other than "saleDetails" as advertisement.
	 */
	private String model = "advertisement";

	/**
	 * Image rotation built by openSideScreen; len caches its size, and index is the next position,
	 * wrapped modulo len by playVideo2.
	 */
	private List<Media> advertisements;
	private int index = 0;
	private int len = 0;
	/**
	 * Created by initSubDev or initSubDev2: browsersub shows the title or customer page,
	 * browserVideo the generated media page from html5, and browserDetail the sale-detail page.
	 */
	Browser browserVideo;
	Browser browsersub;
	Browser browserDetail;
	JDesktopPane desktopPane;
	Dimension dimension;

	/**
	 * Lazy holder: INSTANCE is created when getInstance first touches this class, and class
	 * initialization ensures it is constructed only once.
	 */
	private static class SingletonHolder {
		private static final SubView INSTANCE = new SubView();
	}

	private SubView() {
		mediaService = new MediaServiceImpl();
	}

	public boolean isInit() {
		return this.init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	/**
	 * Makes an undecorated, always-on-top dialog full screen on the sub device and records its
	 * size in dimension, which every later layout call reads; with no sub device both frame and
	 * dimension stay null.
	 */
	private void initFrame() {
		if (subDevice != null) {
			frame = new JDialog();
			frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			frame.setLocationRelativeTo(null);
			frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
			frame.setFocusableWindowState(PropertiesUtils.debuggerEnable());
			frame.setUndecorated(true);
			frame.setAlwaysOnTop(true);
			frame.setVisible(true);
			subDevice.setFullScreenWindow(frame);
			// 获取副屏分辨率
			dimension = subDevice.getFullScreenWindow().getSize();
		}
	}

	/**
	 * 单例模式,获取副屏管理单例实例对象
	 * 
	 * @return 副屏管理单例实例对象
	 */
	public static final SubView getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Swaps the video source directly; id is not used, and md, index and the rotation are left
	 * unchanged.
	 */
	public void playVideo(final String id, final String url) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DOMDocument document = browserVideo.getDocument();
				DOMElement video = document.findElement(By.id("videoview"));
				video.setAttribute("src", url);
			}
		});
	}

	/**
	 * 副屏视频播放,从广告代码段
	 */
	public void playVideo2() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Round robin: with len 3 and index 5, index becomes 2, item 2 is shown and index
				// moves to 3. Wrapping before the read keeps index in range even after the list
				// shrinks.
				if (len > 0) {
					index = index % len;
					md = advertisements.get(index);
					index++;
				} else {
					md = null;
				}
				DOMDocument document = browserVideo.getDocument();
				DOMElement video = document.findElement(By.id("videoview"));
				DOMElement videodiv = document.findElement(By.id("videodiv"));
				DOMElement imagediv = document.findElement(By.id("imagediv"));
				DOMElement image = document.findElement(By.id("tulip"));
				
				DOMElement musicdiv = document.findElement(By.id("musicdiv"));
				DOMElement music = document.findElement(By.id("videoview"));
				// 后台没有找到有效媒体,取默认图片
				if (md == null) {
					imagediv.removeAttribute("hidden");
					image.setAttribute("src", PropertiesUtils.mediaImg());
					video.removeAttribute("src");
					videodiv.setAttribute("hidden", "hidden");
					
					music.removeAttribute("src");
					musicdiv.setAttribute("hidden", "hidden");
					return;
				}
				// A video whose URL already matches the current src is restarted with play()
				// instead of being reassigned.
				String src = video.getAttribute("src");
				// Type 1 is handled as video and type 2 as image; openSideScreen only creates type
				// 2 items, and any other type changes nothing on the page.
				if (md.getType() == 1) {
					if (md.getUrl().equals(src)) {
						browserVideo.executeJavaScript("document.getElementById('videoview').play();");
					} else {
						video.setAttribute("src", md.getUrl());
						videodiv.removeAttribute("hidden");
						imagediv.setAttribute("hidden", "hidden");
					}
				} else if (md.getType() == 2) {
					image.setAttribute("src", md.getUrl());
					imagediv.removeAttribute("hidden");
					video.removeAttribute("src");
					videodiv.setAttribute("hidden", "hidden");
					long time = 0;
					if (md.getCount() > 0) {
						// Display time in milliseconds is time in seconds times count, so
						// stayTimes 5 with count 1 gives 5000. A total of 0 schedules nothing, and
						// the rotation stops on that image.
						time = md.getTime() * 1000L * md.getCount();
					} else {
						time = md.getTime() * 1000L;
					}
					if (time > 0) {
						// The handle is kept in the page variable timers so that openSubDev can
						// cancel it before restarting; when the timer fires,
						// playNextVideoAndReport2 reports the item and advances.
						browserVideo.executeJavaScript(
								"timers = setTimeout('window.subview.playNextVideoAndReport2()'," + time + ");");
					}
				}
			}
		});
	}

	/**
	 * 副屏视频播放,从后台获取
	 */
	public void playVideo() {
		// Backend-driven variant: a video with count above 1 is replayed and its count
		// decremented, otherwise the next item comes from mediaService.get(); a count of 3
		// therefore plays three times before a new fetch.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (md != null && md.getType() == 1 && md.getCount() > 1) {
					md.setCount(md.getCount() - 1);
				} else {
					md = mediaService.get();
				}
				DOMDocument document = browserVideo.getDocument();
				DOMElement video = document.findElement(By.id("videoview"));
				DOMElement videodiv = document.findElement(By.id("videodiv"));
				DOMElement imagediv = document.findElement(By.id("imagediv"));
				DOMElement image = document.findElement(By.id("tulip"));
				// 后台没有找到有效媒体,取默认图片
				if (md == null) {
					imagediv.removeAttribute("hidden");
					video.removeAttribute("src");
					videodiv.setAttribute("hidden", "hidden");
					return;
				}
				String src = video.getAttribute("src");
				if (md.getType() == 1) {
					if (md.getUrl().equals(src)) {
						browserVideo.executeJavaScript("document.getElementById('videoview').play();");
					} else {
						video.setAttribute("src", md.getUrl());
						videodiv.removeAttribute("hidden");
						imagediv.setAttribute("hidden", "hidden");
					}
				} else if (md.getType() == 2) {
					image.setAttribute("src", md.getUrl());
					imagediv.removeAttribute("hidden");
					video.removeAttribute("src");
					videodiv.setAttribute("hidden", "hidden");
					long time = 0;
					if (md.getCount() > 0) {
						time = md.getTime() * 1000L * md.getCount();
					} else {
						time = md.getTime() * 1000L;
					}
					if (time > 0) {
						// This timer is not stored in timers, so openSubDev's clearTimeout does
						// not cancel it; when it fires, playNextVideoAndReport reports and fetches
						// the next item.
						browserVideo.executeJavaScript(
								"setTimeout('window.subview.playNextVideoAndReport()'," + time + ");");
					}
				}
			}
		});
	}

	/**
	 * 广告结束
	 */
	public void playNextVideo2() {
		// Reads the video element's duration from the page, rounds it and reports it as the play
		// time, then advances the rotation. The null check keeps report from dereferencing a
		// missing item.
		if (md != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JSValue document = browserVideo.executeJavaScriptAndReturnValue("document");
					JSValue element = document.asObject().getProperty("getElementById");
					JSValue video = element.asFunction().invoke(document.asObject(), "videoview");
					JSObject obj = video.asObject();
					JSValue time = obj.getProperty("duration");
					report(Long.valueOf(Math.round(time.getNumberValue())));
					playVideo2();
				}
			});
		}
	}

	/**
	 * Same as playNextVideo2, but it advances through the backend-driven playVideo.
	 */
	public void playNextVideo() {
		if (md != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JSValue document = browserVideo.executeJavaScriptAndReturnValue("document");
					JSValue element = document.asObject().getProperty("getElementById");
					JSValue video = element.asFunction().invoke(document.asObject(), "videoview");
					JSObject obj = video.asObject();
					JSValue time = obj.getProperty("duration");
					report(Long.valueOf(Math.round(time.getNumberValue())));
					playVideo();
				}
			});
		}
	}

	/**
	 * Advances without reporting; nothing happens until md has been set.
	 */
	public void playNextVideoNoReport2() {
		if (md != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					playVideo2();
				}
			});
		}
	}

	public void playNextVideoNoReport() {
		if (md != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					playVideo();
				}
			});
		}
	}

	/**
	 * Target of the image timer scheduled by playVideo2: report() derives the play time from md's
	 * time and count, then the next item is shown.
	 */
	public void playNextVideoAndReport2() {
		if (md != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					report();
					playVideo2();
				}
			});
		}
	}

	public void playNextVideoAndReport() {
		if (md != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					report();
					playVideo();
				}
			});
		}
	}

	/**
	 * Only the videoview element is paused; musicview is left as it is.
	 */
	public void videoPause() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				browserVideo.executeJavaScript("document.getElementById('videoview').pause();");
			}
		});
	}

	public void videoPlay() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				browserVideo.executeJavaScript("document.getElementById('videoview').play();");
			}
		});
	}

	/**
	 * Reports the current video's duration, then clears its src to stop playback; report
	 * dereferences md, so md must be set before this runs.
	 */
	public void endVideo() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JSValue document = browserVideo.executeJavaScriptAndReturnValue("document");
				JSValue element = document.asObject().getProperty("getElementById");
				JSValue video = element.asFunction().invoke(document.asObject(), "videoview");
				JSObject obj = video.asObject();
				JSValue time = obj.getProperty("duration");
				report(Long.valueOf(Math.round(time.getNumberValue())));
				obj.setProperty("src", "");
			}
		});
	}

	/**
	 * Ignored when the sub view is disabled in properties. The URL is stored before loading so
	 * that a later rebuild can show it again, and the layout change is queued after the load call.
	 */
	public void showCustomer(String url) {
		if (!PropertiesUtils.subView()) {
			return;
		}
		openSubDev();
		showCustomerhtml = url;
		browsersub.loadURL(url);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow(true);
			}
		});

	}

	/**
	 * Stores both URLs for the no-argument reload, loads them into the title and detail browsers,
	 * then queues the side-by-side layout; both browsers must already exist.
	 */
	public void showSaleDetails(String titleUrl, String detailUrl) {
		titleHtml = titleUrl;
		detailHtml = detailUrl;
		browsersub.loadURL(titleUrl);
		browserDetail.loadURL(detailUrl);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow2(true, true);
			}
		});
	}

	/**
	 * Reloads the stored pages and returns unchanged when either URL is null or empty, because
	 * this layout needs both.
	 */
	public void showSaleDetails() {
		if (titleHtml == null || "".equals(titleHtml) || detailHtml == null || "".equals(detailHtml)) {
			return;
		}
		browsersub.loadURL(titleHtml);
		browserDetail.loadURL(detailHtml);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow2(true, true);
			}
		});
	}

	/**
	 * Stores and loads the title page, then queues the title-above-media layout without the detail
	 * column.
	 */
	public void showAdvertisement(String titleUrl) {
		titleHtml = titleUrl;
		browsersub.loadURL(titleUrl);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow2(true, false);
			}
		});
	}

	public void showAdvertisement() {
		if (titleHtml == null || "".equals(titleHtml)) {
			return;
		}
		browsersub.loadURL(titleHtml);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow2(true, false);
			}
		});
	}

	/**
	 * openSubDev runs before the stored URL is checked, so the screen is opened even when there is
	 * nothing to reload.
	 */
	public void showCustomer() {
		if (!PropertiesUtils.subView()) {
			return;
		}
		openSubDev();
		if (showCustomerhtml == null || "".equals(showCustomerhtml)) {
			return;
		}
		browsersub.loadURL(showCustomerhtml);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow(true);
			}
		});
	}

	/**
	 * Calls the named member of the page's global dbrowser object in the title browser, passing
	 * data as its argument; the page loaded there must define dbrowser with that function.
	 */
	public void showCustomer(final String function, final Object data) {
		if (!PropertiesUtils.subView()) {
			return;
		}
		openSubDev();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (browsersub != null) {
					JSValue document = browsersub.executeJavaScriptAndReturnValue("dbrowser");
					JSValue write = document.asObject().getProperty(function);
					write.asFunction().invoke(document.asObject(), data);
				}
			}
		});
	}

	public void setSideScreenData(final String function, final Object data) {
		// model is copied before queuing so that the dispatch follows the model active at call
		// time. In advertisement mode only the title browser gets the call; in saleDetails mode
		// the title and detail browsers both get the same function and data.
		String type = model;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// 广告模型
				if ("advertisement".equals(type) && browsersub != null) {
					JSValue document = browsersub.executeJavaScriptAndReturnValue("dbrowser");
					JSValue write = document.asObject().getProperty(function);
					write.asFunction().invoke(document.asObject(), data);
				}
				// 销售详情模型
				if ("saleDetails".equals(type)) {
					if (browsersub != null) {
						JSValue document = browsersub.executeJavaScriptAndReturnValue("dbrowser");
						JSValue write = document.asObject().getProperty(function);
						write.asFunction().invoke(document.asObject(), data);
					}
					if (browserDetail != null) {
						JSValue document = browserDetail.executeJavaScriptAndReturnValue("dbrowser");
						JSValue write = document.asObject().getProperty(function);
						write.asFunction().invoke(document.asObject(), data);
					}
				}
			}
		});
	}

	/**
	 * Hides the title strip and gives the media frame the whole screen, while the browsers and the
	 * dialog stay alive.
	 */
	public void closeShowCustomer() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow(false);
			}
		});
	}

	public void closeShowSub() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fullScreenWindow2(false, false);
			}
		});
	}

	/**
	 * Disposes the three browsers and the dialog only when they were built and the sub view is
	 * enabled; clearing init lets the next open rebuild. isClosed is left unchanged, unlike in
	 * closeSideScreen.
	 */
	public void closeSubDev() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (init && PropertiesUtils.subView()) {
					browsersub.dispose();
					browserVideo.dispose();
					browserDetail.dispose();
					frame.dispose();
					init = false;
					PropertiesUtils.showSubView(false);
				}
			}
		});
	}

	/**
	 * Same disposal regardless of the property, and it sets isClosed so that initSubDev2 will not
	 * rebuild until openSubDev clears it.
	 */
	public void closeSideScreen() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (init) {
					browsersub.dispose();
					browserVideo.dispose();
					browserDetail.dispose();
					frame.dispose();
					init = false;
					isClosed = true;
					PropertiesUtils.showSubView(false);
				}
			}
		});
	}

	/**
	 * Expected JSON: model and titleHtml are required, detailHtml is optional, and advertisements
	 * may hold stayTimes in seconds per image and an images array of URLs. Null or empty input
	 * returns without opening, but every exit from the try block, including a missing key or an
	 * exception, still runs openSubDev from finally.
	 */
	public void openSideScreen(String sdata) {
		JSONObject data = JSON.parseObject(sdata);
		if (data == null || data.isEmpty()) {
			return;
		}
		int time;
		JSONObject object;
		try {
			if (!data.containsKey("model") || !data.containsKey("titleHtml")) {
				return;
			}
			model = data.getString("model");
			titleHtml = data.getString("titleHtml");
			detailHtml = data.containsKey("detailHtml") ? data.getString("detailHtml") : "";
			// The previous rotation is dropped first, so a config without advertisements leaves
			// len at 0 and playVideo2 shows the default image.
			advertisements = null;
			len = 0;
			if (data.containsKey("advertisements")) {
				object = data.getJSONObject("advertisements");
				// stayTimes defaults to 0, which makes playVideo2 schedule no timer and stop on
				// the first image.
				time = object.containsKey("stayTimes") ? object.getIntValue("stayTimes") : 0;
				advertisements = new ArrayList<Media>();
				len = 0;
				index = 0;
				if (object.containsKey("images")) {
					JSONArray list = object.getJSONArray("images");
					// Images are added in reverse order, so [a, b, c] plays c, b, a; each gets a
					// random id for reporting, count 1 and the shared stay time.
					for (int i = list.size() - 1; i >= 0; i--) {
						Media tmp = new Media();
						String url = list.getString(i);
						tmp.setCount(1);
						tmp.setId(UUID.randomUUID().toString());
						tmp.setTime(time);
						tmp.setType(2);
						tmp.setUrl(url);
						advertisements.add(tmp);
					}
					len = advertisements.size();
				}
			}

		} catch (Exception e) {
			LoggerProvider.getBrowserLogger().log(Level.SEVERE, e.getMessage(), e);
			return;
		} finally {
			openSubDev();
		}
	}

	/**
	 * Order matters: the window must exist before the script call, the pending image timer is
	 * cleared so a restart does not run two rotations, and then the first item is shown and the
	 * model's layout applied.
	 */
	public void openSubDev() {
		 isClosed = false;
		// 原生初始化副屏对话框
		initSubDev2();
		// timers is a page global declared by the script in html5; clearing it stops an earlier
		// image timer before playVideo2 schedules a new one.
		browserVideo.executeJavaScript("window.clearTimeout(timers);");
		playVideo2();
		if ("advertisement".equals(model)) {
			showAdvertisement();
		} else {
			showSaleDetails();
		}
	}

	/**
	 * Builds the browsers, dialog and internal frames once, then shows the stored content.
	 * saleDetails needs both URLs; otherwise titleHtml is used, or failing that the customer URL.
	 * With nothing to show, the title is hidden. init is set even without a sub device, so later
	 * calls do not retry.
	 */
	public void initSubDev2() {
		if(isClosed) return;
		if (!init) {
			Boolean isNotAd = "saleDetails".equals(model);
			browserVideo = new Browser(BrowserType.LIGHTWEIGHT);
			browsersub = new Browser(BrowserType.LIGHTWEIGHT);
			browserDetail = new Browser(BrowserType.LIGHTWEIGHT);
			desktopPane = new JDesktopPane();
			initBrowser(browserVideo);
			initBrowser(browsersub);
			initBrowser(browserDetail);
			initFrame();
			if (subDevice != null) {
				// The layout must come before the show calls below, because they resize the frames
				// created here.
				showtoSaleDetails();
				if (isNotAd) {
					if (titleHtml == null || "".equals(titleHtml) || detailHtml == null || "".equals(detailHtml)) {
						closeShowSub();
					} else {
						showSaleDetails(titleHtml, detailHtml);
					}
				} else {
					if (titleHtml == null || "".equals(titleHtml)) {
						if (showCustomerhtml == null || "".equals(showCustomerhtml)) {
							closeShowSub();
						} else {
							showCustomer(showCustomerhtml);
						}
					} else {
						showAdvertisement(titleHtml);
					}
				}
				PropertiesUtils.showSubView(true);
			}
			init = true;
		}
	}
	
	/**
	 * Wraps each browser in a borderless view inside an internal frame on the desktop pane. The
	 * media page is loaded through invokeAndWaitFinishLoadingMainFrame, which waits for it to
	 * finish loading so its elements and init function are present before the later queued calls
	 * query them.
	 */
	private void showtoSaleDetails() {
		BrowserView titleView = new BrowserView(browsersub);
		BrowserView videoView = new BrowserView(browserVideo);
		BrowserView detailView = new BrowserView(browserDetail);
		titleView.setBorder(BorderFactory.createEmptyBorder());
		videoView.setBorder(BorderFactory.createEmptyBorder());
		detailView.setBorder(BorderFactory.createEmptyBorder());
		// On a 1920x1080 screen: title 1530x63 at the left, detail 390x1080 at x 1530, media
		// 1530x1017; media starts at y 0 here and fullScreenWindow2 moves it below the title.
		titleFrame = createInternalFrame(titleView, 0, 0, dimension.width-390, 63);
		detailFrame = createInternalFrame(detailView, dimension.width-390, 0, 390, dimension.height);
		videoFrame = createInternalFrame(videoView, 0, 0, dimension.width-390, dimension.height - 63);
		desktopPane.add(titleFrame);
		desktopPane.add(detailFrame);
		desktopPane.add(videoFrame);
		desktopPane.setBorder(BorderFactory.createEmptyBorder());
		frame.add(desktopPane, BorderLayout.CENTER);
		frame.setAlwaysOnTop(true);
		frame.setVisible(true);

		Browser.invokeAndWaitFinishLoadingMainFrame(browserVideo, new Callback<Browser>() {
			@Override
			public void invoke(Browser value) {
				value.loadHTML(html5());
			}
		});
		titleView.addKeyListener(CommonAdapter.keyAdapter("DPOS_SUB", browsersub));
		videoView.addKeyListener(CommonAdapter.keyAdapter("DPOS_VIDEO", browserVideo));
		detailView.addKeyListener(CommonAdapter.keyAdapter("DPOS_DETAIL", browserDetail));
	}

	/**
	 * Three layouts: title plus detail, title over full-width media, or media alone. Each calls
	 * init with the media area size so the page rescales the image. Media pauses during the resize
	 * and resumes after a 500 ms sleep, which blocks the Swing thread this runs on.
	 */
	private void fullScreenWindow2(Boolean showTitle, Boolean showDetail) {
		// ---显示副屏详情----------
		if (showTitle && showDetail) {
			browserVideo.executeJavaScript("document.getElementById('videoview').pause();");
			browserVideo.executeJavaScript("document.getElementById('musicview').pause();");
			// 起始像素点
			titleFrame.setBounds(0, 0, dimension.width-390, 63);
			// 详情宽度390
			detailFrame.setBounds(dimension.width-390, 0, 390, dimension.height);
			// 广告显示
			videoFrame.setBounds(0, 63, dimension.width-390, dimension.height - 63);
			// 调整新的图片大小
			browserVideo.executeJavaScript(
					"init(" + (dimension.height - 63) + ", " + (dimension.width-390) + ");");
			videoFrame.setVisible(true);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			browserVideo.executeJavaScript("document.getElementById('videoview').play();");
			browserVideo.executeJavaScript("document.getElementById('musicview').play();");
		} else if (showTitle && !showDetail) {// ---显示副屏静态广告----------
			browserVideo.executeJavaScript("document.getElementById('videoview').pause();");
			browserVideo.executeJavaScript("document.getElementById('musicview').pause();");
			// 起始像素点
			titleFrame.setBounds(0, 0, dimension.width, 204);
			// 广告显示
			videoFrame.setBounds(0, 204, dimension.width, dimension.height - 204);
			// 调整新的图片大小
			browserVideo.executeJavaScript("init(" + (dimension.height - 204) + ", " + dimension.width + ");");
			videoFrame.setVisible(true);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			browserVideo.executeJavaScript("document.getElementById('videoview').play();");
			browserVideo.executeJavaScript("document.getElementById('musicview').play();");
		} else if (!showTitle && !showDetail) {// ---显示副屏动态广告----------
			videoFrame.setBounds(0, 0, dimension.width, dimension.height);
			browserVideo.executeJavaScript("init(" + dimension.height + ", " + dimension.width + ");");
			videoFrame.setVisible(true);
		}
		// Visibility is applied after the bounds in every branch; for detail without title no
		// branch matches, so only these two lines take effect.
		titleFrame.setVisible(showTitle);
		detailFrame.setVisible(showDetail);
	}

	/**
	 * 初始化副屏
	 */
	public void initSubDev() {
		// Customer-display initialisation without a detail column: builds the browsers and dialog
		// once, shows any stored customer URL, then starts backend-driven playback with playVideo.
		if (!init) {
			browserVideo = new Browser(BrowserType.LIGHTWEIGHT);
			browsersub = new Browser(BrowserType.LIGHTWEIGHT);
			browserDetail = new Browser(BrowserType.LIGHTWEIGHT);
			desktopPane = new JDesktopPane();
			initBrowser(browserVideo);
			initBrowser(browsersub);
			initBrowser(browserDetail);
			initFrame();
			if (subDevice != null) {
				show();
				if (showCustomerhtml == null || "".equals(showCustomerhtml)) {
					closeShowCustomer();
				} else {
					showCustomer(showCustomerhtml);
				}
				// Queued after any fullScreenWindow(true) from showCustomer, so the final layout
				// always has the title hidden and the media filling the screen.
				closeShowCustomer();
				playVideo();
				PropertiesUtils.showSubView(true);
			}
			init = true;
		}
	}

	/**
	 * Like showtoSaleDetails but with no detail view: the detailFrame added is whatever that field
	 * currently holds, and the title strip is 204 pixels high.
	 */
	private void show() {
		BrowserView titleView = new BrowserView(browsersub);
		BrowserView videoView = new BrowserView(browserVideo);
		titleView.setBorder(BorderFactory.createEmptyBorder());
		videoView.setBorder(BorderFactory.createEmptyBorder());
		titleFrame = createInternalFrame(titleView, 0, 0, dimension.width, 204);
		videoFrame = createInternalFrame(videoView, 0, 0, dimension.width, dimension.height);
		desktopPane.add(titleFrame);
		desktopPane.add(detailFrame);
		desktopPane.add(videoFrame);
		desktopPane.setBorder(BorderFactory.createEmptyBorder());
		frame.add(desktopPane, BorderLayout.CENTER);
		frame.setAlwaysOnTop(true);
		frame.setVisible(true);

		Browser.invokeAndWaitFinishLoadingMainFrame(browserVideo, new Callback<Browser>() {
			@Override
			public void invoke(Browser value) {
				value.loadHTML(html5());
			}
		});
		titleView.addKeyListener(CommonAdapter.keyAdapter("DPOS_SUB", browsersub));
		videoView.addKeyListener(CommonAdapter.keyAdapter("DPOS_VIDEO", browserVideo));
	}

	/**
	 * With true, a 204-pixel title strip sits above the media: 1080 high gives a 1920x876 media
	 * frame and init(876, 1920). With false, media fills the screen. detailFrame is not touched.
	 */
	private void fullScreenWindow(Boolean showCustomer) {
		if (showCustomer) {
			browserVideo.executeJavaScript("document.getElementById('videoview').pause();");
			browserVideo.executeJavaScript("document.getElementById('musicview').pause();");
			// 起始像素点
			titleFrame.setBounds(0, 0, dimension.width, 204);
			// 广告显示
			videoFrame.setBounds(0, 204, dimension.width, dimension.height - 204);
			// 调整新的图片大小
			browserVideo.executeJavaScript("init(" + (dimension.height - 204) + ", " + dimension.width + ");");
			videoFrame.setVisible(true);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			browserVideo.executeJavaScript("document.getElementById('videoview').play();");
			browserVideo.executeJavaScript("document.getElementById('musicview').play();");
		} else {
			videoFrame.setBounds(0, 0, dimension.width, dimension.height);
			browserVideo.executeJavaScript("init(" + dimension.height + ", " + dimension.width + ");");
			videoFrame.setVisible(true);
		}
		titleFrame.setVisible(showCustomer);
	}

	/**
	 * Returns a frame that is already visible at the given bounds; the caller still has to add it
	 * to desktopPane.
	 */
	private static InnerFrame createInternalFrame(BrowserView view, int x, int y, int width, int height) {
		InnerFrame internalFrame = new InnerFrame();
		internalFrame.setContentPane(view);
		internalFrame.setBounds(x, y, width, height);
		internalFrame.setVisible(true);
		return internalFrame;
	}

	/**
	 * The script's init compares the aspect ratios of image and area and constrains one side: an
	 * 800x600 image in an 876x1920 area has 0.75 > 0.456, so height governs and, being under 876,
	 * is set to 100%. Zero arguments, as from the image onload, reuse the last non-zero size,
	 * which starts at the screen dimension, so dimension must be set before this runs.
	 * dbrowser.setStayTime calls playNextVideo2 after the given seconds.
	 */
	private String html5() {
		String imagejs = "<script> var dbrowser = { " + "         setStayTime:function(time) { "
				+ "         setTimeout('window.subview.playNextVideo2()',1000*time); " + " }};  var hisHeight="+dimension.height+";"
				+ " var hisWidth="+dimension.width+"; "
				+ " function init(dHeight, dWidth) { "
				+ "     var tulip = document.getElementById('tulip'); "
				+ "     dHeight = (dHeight>0?dHeight:hisHeight) ; "
				+ "     hisHeight = dHeight; "
				+ "     dWidth = (dWidth>0?dWidth:hisWidth) ; "
				+ "     hisWidth = dWidth; "
				+ "     var height = tulip.naturalHeight; "
				+ "     var width = tulip.naturalWidth;"
				+ "     if(height/width > dHeight/dWidth){"
				+ "         if(height>dHeight){ tulip.style.width='';tulip.style.height=dHeight; } "
				+ "         else { tulip.style='height: 100%;';tulip.style.width=''; }"
				+ "     } else {"
				+ "         if(width>dWidth){ tulip.style.width=dWidth;tulip.style.height='';  } "
				+ "         else { tulip.style='width: 100%;';tulip.style.height=''; }"
				+ "     }" + " }" + "var timers;"
				
				+ " </script>";
		// Markup: a centred image box tulip showing the configured default image, an autoplaying
		// video videoview, and a hidden looping musicview. These are the ids the play and layout
		// methods look up.
		String html = "<html><head><style> body{margin:0;} video { " + "height: 100%; "
				+ "width: 100%; clear:both;display:block;margin:auto;border:'';position:relative; }"
				+ " #musicdiv{ display: none;}"
				+ ".pic-box { position: absolute;width: 100%;height: 100%;text-align: center; }"
				+ "img { max-width: 100%; max-height: 100%; position: absolute; top: 50%; left: 50%; "
				+ "          transform: translate3d(-50%, -50%, 0); -ms-transform: translate3d(-50%, -50%, 0);  "
				+ "         -moz-transform: translate3d(-50%, -50%, 0); -webkit-transform: translate3d(-50%, -50%, 0);  "
				+ "         -o-transform: translate3d(-50%, -50%, 0); }" + "</style>" + imagejs + "</head><body>"
				+ "<div id='imagediv' class='pic-box'>" + "<img onload='init(0,0);' id='tulip' src='"
				+ PropertiesUtils.mediaImg() + "'/></div>" + "<div id='videodiv'>"
				+ "<video id='videoview' border='' autoplay='autoplay'/>"
				+ "<source src='' type='video/webm'/></video></div>" 
				+ "<div id='musicdiv'>"
				+"<video autostart='true' loop='true' id='musicview' border='' autoplay='autoplay' src=''/>"
				+"<source src='' type='video/webm'/></video></div>"
				+ "</body></html>";
		return html;
	}

	/**
	 * Reports a play time derived from md instead of a measured one.
	 */
	private void report() {
		report(null);
	}

	/**
	 * Sends one play record for md: the given time, or when it is null, seconds times count in
	 * milliseconds, so 5 s with count 1 gives 5000. The count time is the current hour as
	 * yyyy-MM-dd HH. md must be non-null, which the playNext guards ensure.
	 */
	private void report(Long time) {
		MediaCount count = new MediaCount();
		count.setId(md.getId());
		if (time == null) {
			if (md.getCount() > 0) {
				time = md.getTime() * 1000L * md.getCount();
			} else {
				time = md.getTime() * 1000L;
			}
		}
		count.setPlayTime(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH");
		count.setCountTime(format.format(new Date()));
		mediaService.report(count);
	}

	/**
	 * Registers CommonAdapter's shared script-context listener on each browser before its views
	 * and pages are created.
	 */
	private void initBrowser(final Browser browser) {
		browser.addScriptContextListener(CommonAdapter.scriptAdapter());
		browser.addLoadListener(new LoadAdapter() {
			public void onFinishLoadingFrame(FinishLoadingEvent event) {
				if (event.isMainFrame()) {
				}
			}
		});
	}

}
