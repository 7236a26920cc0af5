package plugin

import io.flutter.plugin.common.MethodChannel

/** The pending Flutter result of an "is the location service enabled" request. */
class ServiceStatusRequest(val result: MethodChannel.Result)
