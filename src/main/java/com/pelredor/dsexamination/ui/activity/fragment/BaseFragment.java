/*
 * Base fragment that gives subclasses logging through DebugUtils, toasts shown on the host
 * activity, and a single progress dialog. The dialog is created lazily and is shown and hidden
 * through a pair of methods.
 */
package com.pelredor.dsexamination.ui.activity.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.ToastUtils;

public class BaseFragment extends Fragment {
       public ProgressDialog dialogProgress;
    /**
     * 打印Log
     * @param msg
     */
    protected void logMsg(String msg){
        DebugUtils.logMsg(msg);
    }

    /**
     * 打印error错误log
     * @param msgError
     */
    protected void logError(String msgError){
        DebugUtils.logError(msgError);
    }

    /**
     * 吐司
     * @param msg
     */
    protected void toastMsg(String msg){
        // If the toast throws, for example when there is no live activity, the error is logged
        // instead of crashing the fragment.
        try {
            ToastUtils.toastMsg(getActivity(), msg);
        } catch (Exception e) {
            logError("Toat失败:当前Activity已经被销毁");
        }
    }

    public void showProgressDialog(){
        // The dialog is built on the first call and is not cancelable, so back cannot close it;
        // later calls show the same instance again.
        if (dialogProgress == null) {
            dialogProgress = new ProgressDialog(getActivity());
            dialogProgress.setTitle("请求中");
            dialogProgress.setMessage("请稍候。。。。");
            dialogProgress.setCancelable(false);
        }
        dialogProgress.show();
    }

    public void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is not showing.
        if (dialogProgress != null && dialogProgress.isShowing()){
            dialogProgress.dismiss();
        }
    }
}
