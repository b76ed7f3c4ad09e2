/*
 * Wraps another step with a version check from VersionChecker. VersionChecker.state decides
 * whether the check runs before the download, where it can skip the download, or after it, where
 * it can turn result 1 into 2.
 */
package download.task;

import app.base.CancelToken;
import app.update.VersionChecker;

// 条件执行装饰器
public class ConditionalStep implements DownloadStep {
    public final DownloadStep next;
    public final int code;
    public final String tag;

    public ConditionalStep(DownloadStep next, int code, String tag) {
        this.next = next;
        this.code = code;
        this.tag = tag;
    }

    @Override
    public int execute(DownloadRequest req, CancelToken token, ProgressListener listener) {
        // 版本检查逻辑：
        // 1. returnToMainVersion开启：先检查，结果为1才执行下载，为2直接返回2，其余返回1
        // 2. returnToMainVersion关闭：先执行下载，下载结果为1且检查结果为2时返回2
        boolean returnToMainVersion = VersionChecker.state != 0;

        int result;
        if (returnToMainVersion) {
            // 前置检查
            int versionRes=VersionChecker.checkVersion(code,tag);
            if (versionRes ==2) {
                //主动退出下载
                result= 2;
            }else if (versionRes ==1){
                result =this.next.execute(req, token, listener);
            }else {
                // Any check result other than 1 or 2 skips the download and returns 1.
                result=1;
            }
        }else {
            // 后置检查：下载后检查版本是否符合预期
            result =this.next.execute(req, token, listener);
            // The check runs only when the download returned 1; any other download result passes
            // through unchanged.
            if (result ==1){
                int versionRes=VersionChecker.checkVersion(code,tag);
                if (versionRes ==2){
                    result=  2;
                }
            }
        }
        return  result;
    }
}
