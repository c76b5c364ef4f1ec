package cn.com.dorreto.util;

import android.app.Activity;
import android.webkit.WebView;

import cn.com.dorreto.sys.SysClientJsImpl;

public class KeyBoardInit {
    private SysClientJsImpl scji;
    /**
     * The instance is created when the class loads, so getInstance returns this same object.
     */
    private static KeyBoardInit keyBoardInit = new KeyBoardInit();

    private KeyBoardInit() {

    }

    public static KeyBoardInit getInstance() {
        return keyBoardInit == null ? new KeyBoardInit() : keyBoardInit;
    }

    /**
     * 
     * @方法名 :initKeyBoardMethord
     * @功能描述: 键盘初始化方法
     * @param activity
     * @param webview 传入的需要添加android和js交互的页面webview
     *            <p>
     *            使用方法<br>
     *            1、添加该类到工程中<br>
     *            2、使用Webview在需要使用的页面初始化keyBoardInit:<br>
     *            KeyBoardInit.getInstance().initKeyBoardMethord(this,
     *            mWebView)<br>
     *            3、在需要使用加密键盘的页面进行键盘初始化:<br>
     *            <input type="BUTTON" onclick="window.SysClientJs.showAddDialog(jsonData);"
     *            value="Add a PasswordBox"><br>
     *            <input type="BUTTON"
     *            onclick="window.SysClientJs.showAddDigitDialog(jsonData);"
     *            value="Add a PasswordBox of digit"><br>
     *            4、如需调用密码键盘，传入参数如下： <br>
     *            var jsonData =
     *            {"max":"10","min":"6","randomNumber":"","errorMsg":"密码必须为数字和字母","nullMsg":"请输入密码","state":"-1","callback":"initPassCallback"}
     *            <br>
     *            max表示可以录入密码的最大长度 <br>
     *            min表示可以录入密码的是小长度 <br>
     *            randomNumber表示可以传入主密钥 <br>
     *            errorMsg表示录入密码错误之后的提示信息 <br>
     *            nullMsg表示未输入密码时提示的信息 <br>
     *            state表示需要传入安全证书 <br>
     *            callback表示js的回调方法 <br>
     *            </p>
     */
    public void initKeyBoardMethord(Activity activity, WebView webview) {

        // Each call replaces the previous bridge object, so only the latest activity and WebView
        // receive callbacks.
        scji = new SysClientJsImpl(activity, webview);
        // Pages reach the keyboard as window.SysClientJs, the name used in the usage notes above.
        webview.addJavascriptInterface(scji, "SysClientJs");

    }

}
