/*
 * One target device, which turns each kind of transferable into the list of TransferRequests that
 * would carry it there. TransferRequestPanel.addTransferRequests takes such a list and runs it in
 * order. A trial upload needs a sample group id for every trial; TrialUploadDialog collects one
 * map per ticked device.
 */
package com.evlarix.kdxchange.devices;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdxchange.TrialBundleTransferable;
import com.evlarix.kdxchange.util.TagBundleTransferable;
import com.evlarix.kdxchange.util.TagListTransferable;
import com.evlarix.kdxchange.util.TraitBundleTransferable;
import com.evlarix.kdxchange.util.TraitListTransferable;
import com.evlarix.kdxchange.util.TransferRequest;
import com.evlarix.kdxchange.util.TrialTransferable;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A device that data can be sent to: builds the upload requests for it.
 */
public interface TransferRequestBuilder {

	/**
	 * TrialUploadDialog labels and names the device's check box with this.
	 */
	String getDeviceName();

	String getDeviceSerial();

	/**
	 * May be null; TrialUploadDialog then shows the device name with no operator.
	 */
	DeviceAndOperator getDeviceAndOperator();

	boolean containsTrial(Trial trial);

	boolean getNeedsElapsedDaysAsDate();

	/**
	 * groupIdByTrial must hold the sample group id of every trial in the transferable.
	 */
	List<TransferRequest> buildTrialUploadRequests(TrialTransferable trialTransferable,
			Map<Trial,Integer> groupIdByTrial) throws IOException;

	List<TransferRequest> buildTraitUploadRequests(TraitListTransferable traitListTransferable) throws IOException;

	List<TransferRequest> buildTagUploadRequests(TagListTransferable tagListTransferable) throws IOException;

	List<TransferRequest> buildTraitBundleUploadRequest(TraitBundleTransferable kdxTransferable) throws IOException;

	List<TransferRequest> buildTrialBundleUploadRequest(TrialBundleTransferable kdxTransferable) throws IOException;

	List<TransferRequest> buildTagBundleUploadRequest(TagBundleTransferable kdxTransferable) throws IOException;
}
