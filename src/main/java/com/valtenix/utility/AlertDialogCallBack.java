package com.valtenix.utility;

/**
 * Answers of the two-button message shown by Util.showCallBackMessage.
 */
public interface AlertDialogCallBack
{
	public void onSubmit();

	public void onCancel();
}
