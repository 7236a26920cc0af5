// Stand-in for the APM SDK's upload callback type; this project only passes it on.
package com.apm.insight;

public interface IUploadCallback {
}
