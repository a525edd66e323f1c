/*
 * Shows one full-screen browser pane on the secondary graphics device. It loads either the page
 * URL passed to updateLayout or, for an empty layout string, a built-in page showing the
 * configured media image. open() builds the browser, the dialog and the internal frame and must
 * come first. updateLayout acts only while open is true, and updateData forwards calls to the
 * page's dbrowser object only while a URL page is loaded. Screen updates and disposal run on the
 * Swing event thread, and the open flag and html field are shared with those queued tasks.
 */
package com.hd123.dpos.nbs.device;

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

public class SecondDisplayServiceImpl2 extends DeviceService implements SecondDisplayService {
    /**
     * Null when no secondary screen exists; updateLayout and updateData then do nothing, and
     * open() builds a browser but no window.
     */
    private GraphicsDevice subDevice = ScreenDeviceUtils.getInstance().defaultSubDevice();
    private JDialog frame = null;

    private InnerFrame videoFrame = new InnerFrame();
    private Browser videoBrowser;
    private JDesktopPane desktopPane;
    private Dimension dimension;
    /**
     * URL of the loaded page, or "" while the built-in image page is shown; updateData skips its
     * call on "".
     */
    private String html = "";
    private boolean open = false;

    private static SecondDisplayService instance;

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static final SecondDisplayService getInstance() {
        if (instance == null) {
            instance = new SecondDisplayServiceImpl2();
        }
        return instance;
    }

    /**
     * 更新布局
     *
     * @param sdata 第二屏 布局字符串
     *              1、非空时作为页面地址加载
     *              2、为空时显示默认图片
     */
    @Override
    public void updateLayout(String sdata) {
        if (subDevice != null) {
            if (!open) return;
            // For a null or empty string the html5 page loads instead; its image onload calls
            // init(0,0), which falls back to the screen size written into the page.
            if (sdata != null && !sdata.isEmpty()) {
                html = sdata;
                videoBrowser.loadURL(html);
            } else {
                html = "";
                videoBrowser.loadHTML(html5());
            }

            // Queued on the event thread to reapply the full-screen bounds and call init in the
            // loaded page.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showScreen();
                }
            });
        }
    }

    @Override
    public String open() {
        // A second call while already open does nothing and still returns "success".
        if (!open) {
            videoBrowser = new Browser(BrowserType.LIGHTWEIGHT);
            desktopPane = new JDesktopPane();
            initBrowser(videoBrowser);
            if (subDevice != null) {
                frame = new JDialog();
                frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                frame.setLocationRelativeTo(null);
                frame.setIconImage(ImageUtils.getIcon("qianfan32.png").getImage());
                frame.setFocusableWindowState(PropertiesUtils.debuggerEnable()); // 非调试模式下禁止获取焦点
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setVisible(true);

                // The dialog must be full-screen on the device before dimension is read;
                // initAllFrame, showScreen and html5 all rely on that size.
                subDevice.setFullScreenWindow(frame);
                dimension = subDevice.getFullScreenWindow().getSize();
                initAllFrame();
                showScreen();
            }
            // Set even without a screen, so close() still disposes of the browser.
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
            final Browser browser = videoBrowser;
            final JDialog dialog = frame;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    browser.dispose();

                    // dialog is null when open() ran without a second screen.
                    if (dialog != null) dialog.dispose();
                }
            });
        }
    }

    @Override
    public void updateData(String function, Object data) {
        if (subDevice != null) {
            // The open and html checks run when the queued task runs on the event thread, not at
            // call time.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (open && videoBrowser != null && !html.isEmpty()) {
                        // Evaluates the page's global dbrowser object and calls its member named
                        // by function, with data as the one argument and dbrowser as this; for
                        // "write" that is dbrowser.write(data).
                        JSValue document = videoBrowser.executeJavaScriptAndReturnValue("dbrowser");
                        JSValue write = document.asObject().getProperty(function);
                        write.asFunction().invoke(document.asObject(), data);
                    }
                }
            });
        }
    }

    /**
     * The single frame always fills the screen; on 1920x1080 this runs init(1080, 1920).
     */
    private void showScreen() {
        videoFrame.setBounds(0, 0, dimension.width, dimension.height);
        videoBrowser.executeJavaScript("init(" + dimension.height + ", " + dimension.width +");");
        videoFrame.setVisible(true);
    }

    /**
     * Puts the browser view in one internal frame inside the desktop pane, adds the pane to the
     * dialog, then waits until the built-in page has loaded so init exists for the first
     * showScreen.
     */
    private void initAllFrame() {
        BrowserView videoBrowserView = new BrowserView(videoBrowser);

        videoBrowserView.setBorder(BorderFactory.createEmptyBorder());

        videoFrame = createInternalFrame(videoBrowserView, 0, 0, dimension.width, dimension.height);

        desktopPane.add(videoFrame);

        desktopPane.setBorder(BorderFactory.createEmptyBorder());

        frame.add(desktopPane, BorderLayout.CENTER);
        frame.setAlwaysOnTop(true);
        frame.setVisible(true);

        Browser.invokeAndWaitFinishLoadingMainFrame(videoBrowser, new Callback<Browser>() {
            @Override
            public void invoke(Browser value) {
                value.loadHTML(html5());
            }
        });

        videoBrowserView.addKeyListener(new BrowserKeyAdapter("DPOS_VIDEO", videoBrowser));
    }

    // 生成默认图片页面
    private String html5() {
        // Same fitting script as a carousel page but with no playlist: init keeps the last
        // positive height and width, starting at the screen size, and fits the image by comparing
        // its aspect ratio with the area's.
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
                " } </script>";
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
