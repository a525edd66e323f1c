/*
 * Runs a customer-facing second screen in a full-screen dialog on the secondary graphics device,
 * using three embedded browsers: a title page, a sale-detail page and a built-in image carousel.
 * open() builds the browsers, the dialog and the internal frames. It must run before updateLayout,
 * which acts only while open is true: it loads the title and detail URLs, rebuilds the carousel's
 * mediaList through JavaScript and picks a layout. updateData forwards calls to a dbrowser object
 * in the loaded pages. Layout changes and disposal are queued on the Swing event thread, and those
 * queued tasks read the shared open flag, model and page strings.
 */
package com.hd123.dpos.nbs.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hd123.dpos.nbs.JsBridge;
import com.hd123.dpos.nbs.base.BrowserKeyAdapter;
import com.hd123.dpos.nbs.swing.InnerFrame;
import com.hd123.dpos.nbs.util.ImageUtils;
import com.hd123.dpos.nbs.util.PropertiesUtils;
import com.hd123.dpos.dbrowser.util.ScreenDeviceUtils;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.Callback;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecondDisplayServiceImpl extends DeviceService implements SecondDisplayService {
    /**
     * Null when no secondary screen exists; updateLayout and updateData then do nothing, and
     * open() creates browsers but no window.
     */
    private GraphicsDevice subDevice = ScreenDeviceUtils.getInstance().defaultSubDevice();
    private JDialog frame = null;

    private InnerFrame videoFrame = new InnerFrame();
    private InnerFrame titleFrame = new InnerFrame();
    private InnerFrame detailFrame = new InnerFrame();
    private Browser videoBrowser;
    private Browser titleBrowser;
    private Browser detailBrowser;
    private JDesktopPane desktopPane;
    private Dimension dimension;
    /**
     * "" means no title page is loaded, and updateData then skips the title browser; starting at
     * "" lets updateData call isEmpty before any updateLayout.
     */
    private String titleHtml = "";
    private String detailHtml;
    private boolean open = false;
    /**
     * "advertisement" shows the title pane plus the carousel; any other value also shows the
     * detail pane, but updateData forwards only for exactly "saleDetails".
     */
    private String model = "advertisement";

    private static SecondDisplayService instance;
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static final SecondDisplayService getInstance() {
        if (instance == null) {
            instance = new SecondDisplayServiceImpl();
        }
        return instance;
    }

    /**
     * 更新布局
     * @param sdata 第二屏 布局 JSON 字符串，可包含 titleHtml、detailHtml、model、advertisements（images、stayTimes）
     */
    @Override
    public void updateLayout(String sdata) {

        if (subDevice != null) {
            JSONObject data = JSON.parseObject(sdata);
            // Null or empty JSON, or a display that is not open, returns before any field changes.
            if (data == null || data.isEmpty() || !open) return;
            // An absent key becomes "", which updateData treats as no page loaded in that browser.
            titleHtml = data.containsKey("titleHtml") ? data.getString("titleHtml") : "";
            detailHtml = data.containsKey("detailHtml") ? data.getString("detailHtml") : "";
            titleBrowser.loadURL(titleHtml);
            detailBrowser.loadURL(detailHtml);
            // Without an explicit model, an empty detailHtml picks the advertisement layout and
            // any detail page picks saleDetails.
            if (data.containsKey("model")) {
                model = data.getString("model");
            } else model = "".equals(detailHtml) ? "advertisement" : "saleDetails";

            // Fallback playlist: the configured media image shown for 100000 ms, used when no
            // advertisements or an empty images list arrive.
            String mediaListExecuteJS = "mediaList = [{'url':'"+ PropertiesUtils.mediaImg()+"','time':100000}]";
            if(data.containsKey("advertisements")){
                // From here on, data points at the nested advertisements object.
                data = data.getJSONObject("advertisements");
                int time = 3;
                if(data.containsKey("images") && data.getJSONArray("images") != null){
                    JSONArray list = data.getJSONArray("images");

                    // stayTimes is in seconds, defaults to 3, and is read only when images is
                    // present.
                    time = data.containsKey("stayTimes") ? data.getIntValue("stayTimes") : 3;

                    if (list.size() > 0) {
                        mediaListExecuteJS = "mediaList = [";
                        // Walks the images from last to first, so the playlist order is reversed:
                        // for images ["a","b"] and stayTimes 5 the script becomes mediaList =
                        // [{'url':"b",'time':5000},{'url':"a",'time':5000}]. JSON.toJSONString
                        // quotes and escapes each URL.
                        for(int i=list.size()-1; i>=0 ; i--){
                            mediaListExecuteJS += "{'url':"+JSON.toJSONString(list.getString(i))+",'time':"+(time *1000)+"}";
                            if (i != 0) mediaListExecuteJS += ",";
                        }
                        mediaListExecuteJS += "];";
                    }
                }
            }

            // Assigns the global mediaList that playVideo reads in the carousel page built by
            // html5.
            videoBrowser.executeJavaScript(mediaListExecuteJS);
            // Stops the pending playVideo timer, restarts at the first entry and picks up the new
            // length, so the new playlist replaces the old one without two timers running.
            videoBrowser.executeJavaScript("window.clearTimeout(timers);index = 0;len = mediaList.length;playVideo();");

            // Queued on the event thread; model is read when the task runs, so a later
            // updateLayout that lands first decides the layout.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The title pane is shown in both branches; only the detail pane depends on
                    // model.
                    if ("advertisement".equals(model)) {
                        showScreen(true, false);
                    } else
                        showScreen(true, true);
                }
            });
        }
    }

    /**
     *  打开第二屏
     * @return 总是返回 success
     */
    @Override
    public String open() {
        // A second call while already open does nothing and still returns "success".
        if (!open) {
            // The browsers are built even without a second screen, so close() always has browsers
            // to dispose.
            videoBrowser = new Browser(BrowserType.LIGHTWEIGHT);
            titleBrowser = new Browser(BrowserType.LIGHTWEIGHT);
            detailBrowser = new Browser(BrowserType.LIGHTWEIGHT);
            desktopPane = new JDesktopPane();
            initBrowser(videoBrowser);
            initBrowser(titleBrowser);
            initBrowser(detailBrowser);
            if (subDevice != null) {
                frame = new JDialog();
                frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
                frame.setFocusableWindowState(PropertiesUtils.debuggerEnable()); // 非调试模式下禁止获取焦点
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setVisible(true);

                // The dialog must be on the device before its size is read; dimension then holds
                // the screen size used by initAllFrame, showScreen and html5.
                subDevice.setFullScreenWindow(frame);
                dimension = subDevice.getFullScreenWindow().getSize();
                // initAllFrame needs both frame and dimension, so it must follow the lines above.
                initAllFrame();
                // Starts with only the carousel, filling the whole screen.
                showScreen(false, false);
            }
            // Set even when no screen exists, so close() and a later open() still pair up.
            open = true;
        }
        return "success";
    }

    @Override
    public void close() {
        if (open) {
            // Cleared at once, so updateData tasks that run afterwards see the display as closed.
            open = false;
            // 释放关闭时的浏览器与窗口，不影响随后 open() 新建的
            final Browser title = titleBrowser, video = videoBrowser, detail = detailBrowser;
            final JDialog dialog = frame;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    title.dispose();
                    video.dispose();
                    detail.dispose();

                    // dialog is null when open() ran without a second screen.
                    if (dialog != null) dialog.dispose();
                }
            });
        }
    }

    @Override
    public void updateData(String function, Object data) {
        // The open and page checks run when the queued task runs, not when the call is made.
        if (subDevice != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Evaluates the page's global dbrowser object and calls its member named by
                    // function, with data as the one argument and dbrowser as this; for "write"
                    // this runs dbrowser.write(data).
                    if (open && titleBrowser != null && !titleHtml.isEmpty()) {
                        JSValue document = titleBrowser.executeJavaScriptAndReturnValue("dbrowser");
                        JSValue write = document.asObject().getProperty(function);
                        write.asFunction().invoke(document.asObject(), data);
                    }

                    // model is tested first, so detailHtml, null until updateLayout sets it, is
                    // not read while model keeps its starting value "advertisement".
                    if (open && "saleDetails".equals(model) && detailBrowser != null && !detailHtml.isEmpty()) {
                        JSValue document = detailBrowser.executeJavaScriptAndReturnValue("dbrowser");
                        JSValue write = document.asObject().getProperty(function);
                        write.asFunction().invoke(document.asObject(), data);
                    }
                }
            });
        }
    }

    /**
     * Places the internal frames for one of three layouts and passes the carousel its area through
     * init(height, width). For a 1920x1080 screen with both panes, the title is 0,0 1530x63, the
     * detail pane starts at x 1530, and the video is 0,63 1530x1017 with init(1017, 1530). With
     * the title only, the title bar is 204 pixels tall and the call is init(876, 1920). The pair
     * (false, true) matches no branch and only changes title and detail visibility.
     */
    private void showScreen(Boolean showTitle, Boolean showDetail) {
        if (showTitle && showDetail) {
            titleFrame.setBounds(0, 0, dimension.width - 390, 63);
            detailFrame.setBounds(dimension.width - 390, 0, dimension.width, dimension.height);
            videoFrame.setBounds(0, 63, dimension.width - 390, dimension.height - 63);
            videoBrowser.executeJavaScript("init(" + (dimension.height - 63) + ", " + (dimension.width - 390) + ");");
            videoFrame.setVisible(true);
            // Pauses the calling thread, the event thread when reached from updateLayout, for 500
            // ms before title and detail visibility are set; an interrupt is logged and simply
            // ends the pause.
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            }

        } else if (showTitle && !showDetail) {
            titleFrame.setBounds(0, 0, dimension.width, 204);
            videoFrame.setBounds(0, 204, dimension.width, dimension.height);
            videoBrowser.executeJavaScript("init(" + (dimension.height - 204) + ", " + dimension.width + ");");
            videoFrame.setVisible(true);
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            }
        } else if (!showTitle && !showDetail) {
            videoFrame.setBounds(0, 0, dimension.width, dimension.height);
            videoBrowser.executeJavaScript("init(" + dimension.height + ", " + dimension.width +");");
            videoFrame.setVisible(true);
        }

        // Runs for every layout, so panes outside the chosen layout are hidden.
        titleFrame.setVisible(showTitle);
        detailFrame.setVisible(showDetail);
    }

    /**
     * Puts each browser view in its own internal frame inside the desktop pane, which goes into
     * the dialog; these starting bounds are replaced by the first showScreen call.
     */
    private void initAllFrame() {

        BrowserView titleBrowserView = new BrowserView(titleBrowser);
        BrowserView videoBrowserView = new BrowserView(videoBrowser);
        BrowserView detailBrowserView = new BrowserView(detailBrowser);

        titleBrowserView.setBorder(BorderFactory.createEmptyBorder());
        videoBrowserView.setBorder(BorderFactory.createEmptyBorder());
        detailBrowserView.setBorder(BorderFactory.createEmptyBorder());

        titleFrame = createInternalFrame(titleBrowserView, 0, 0, dimension.width - 390, 63);
        detailFrame = createInternalFrame(detailBrowserView, dimension.width - 390, 0, dimension.width, dimension.height);
        videoFrame = createInternalFrame(videoBrowserView, 0, 0, dimension.width - 390, dimension.height - 63);

        desktopPane.add(titleFrame);
        desktopPane.add(detailFrame);
        desktopPane.add(videoFrame);

        desktopPane.setBorder(BorderFactory.createEmptyBorder());

        frame.add(desktopPane, BorderLayout.CENTER);
        frame.setAlwaysOnTop(true);
        frame.setVisible(true);

        // Blocks until the html5 carousel page has finished loading, so init and playVideo exist
        // before showScreen and updateLayout call them.
        Browser.invokeAndWaitFinishLoadingMainFrame(videoBrowser, new Callback<Browser>() {
            @Override
            public void invoke(Browser value) {
                value.loadHTML(html5());
            }
        });

        titleBrowserView.addKeyListener(new BrowserKeyAdapter("DPOS_TITLE", titleBrowser));
        videoBrowserView.addKeyListener(new BrowserKeyAdapter("DPOS_VIDEO", videoBrowser));
        detailBrowserView.addKeyListener(new BrowserKeyAdapter("DPOS_DETAIL", detailBrowser));
    }

    // 生成图片轮播页面
    private String html5() {
        // hisHeight and hisWidth start at the screen size. init replaces them with any positive
        // argument and keeps them otherwise, so the image's onload call init(0,0) reuses the last
        // area. The image is fitted by aspect ratio: the side that limits it is set to the area
        // size when the image is larger, or to 100% otherwise. playVideo shows mediaList[index],
        // reschedules itself after that entry's time in ms and wraps index to 0, so two entries
        // play 0, 1, 0, and so on; with len 0 it does nothing.
        String imagejs = "<script>" +
                "  var hisHeight="+dimension.height+";" +
                " var hisWidth="+dimension.width+"; "+
                " function init(dHeight, dWidth) { " +
                "     var tulip = document.getElementById('tulip'); " +
                "     dHeight = (dHeight>0?dHeight:hisHeight) ; " +
                "     hisHeight = dHeight; " +
                "     dWidth = (dWidth>0?dWidth:hisWidth) ; " +
                "     hisWidth = dWidth; " +
                "     var height = tulip.naturalHeight; " +
                "     var width = tulip.naturalWidth;" +
                "     imagediv.style.height = hisHeight + 'px';" +
                "     imagediv.style.width = hisWidth + 'px';" +
                "     if(height/width > dHeight/dWidth){" +
                "         if(height>dHeight){ tulip.style.width='';tulip.style.height=dHeight; } " +
                "         else { tulip.style='height: 100%;';tulip.style.width=''; }" +
                "     } else {" +
                "         if(width>dWidth){ tulip.style.width=dWidth;tulip.style.height='';  } " +
                "         else { tulip.style='width: 100%;';tulip.style.height=''; }" +
                "     }" +
                " }" +
                " var timers;"+
                " var mediaList;"+
                " var index = 0;"+
                " var len = 0;"+
                " function playVideo(){"+
                "     if (index < len && mediaList[index]){"+
                "     document.getElementById('tulip').setAttribute('src', mediaList[index]['url']);"+
                "     timers = setTimeout('playVideo()',mediaList[index]['time']);"+
                "     index++;"+
                "     if (index >= len) index = 0;"+
                "     }" +
                "}"+
                " </script>";
        // The image starts on the configured media image, is centred by the CSS transform, and is
        // refitted by init each time a new source loads.
        String html ="<html><head><style> body{margin:0;} .pic-box { position: absolute;width: 100%;height: 100%;text-align: center; }img { max-width: 100%; max-height: 100%; position: absolute; top: 50%; left: 50%;           transform: translate3d(-50%, -50%, 0); -ms-transform: translate3d(-50%, -50%, 0);           -moz-transform: translate3d(-50%, -50%, 0); -webkit-transform: translate3d(-50%, -50%, 0);           -o-transform: translate3d(-50%, -50%, 0); }</style>" +
                imagejs +
                "</head><body>" +
                "<div id='imagediv' class='pic-box'>" +
                "<img onload='init(0,0);'draggable='false' id='tulip' src='"+ PropertiesUtils.mediaImg() +"'/></div>" +
                "</body></html>";
        return html;
    }


    private static InnerFrame createInternalFrame(final BrowserView view,int x,int y,int width,int height) {
        final InnerFrame internalFrame = new InnerFrame();
        internalFrame.setContentPane(view);
        internalFrame.setBounds(x, y, width, height);
        internalFrame.setVisible(true);

        return internalFrame;
    }

    /**
     * Called in open() before any page loads, so the JsBridge listener is attached for each page's
     * script context.
     */
    private static void initBrowser(final Browser browser) {
        browser.addScriptContextListener(JsBridge.getInstance()); // 与网页交互
        browser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                if (event.isMainFrame()) {
                }
            }
        });
    }
}
