// Stand-in for the APM SDK's upload callback type: told whether an upload task's record was sent.
package com.apm.insight;

public interface IUploadCallback {
  void onUploadResult(boolean success);
}
