// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CancelAdapt (served by no registry): the
// marker an activity implements to opt out of screen adaptation. Nothing adapts screens here.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
