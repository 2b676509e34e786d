/*
 * Keeps a list of Rows, each wrapping one queued TransferRequest, and a single worker thread that
 * runs them. The rows list, the table and the completion handler are used on the event thread; the
 * worker does the HTTP exchange and hands each state change back with invokeLater.
 * setKdxchangeServerInetAddress picks the local address that the worker's requests go out from,
 * read anew for each request.
 */
package com.evlarix.kdxchange.kdxdata;

import com.evlarix.kdsmart.LogProviderImpl;
import com.evlarix.kdsmart.db.util.JsonUtil;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdxchange.devices.DevicePanelProvider;
import com.evlarix.kdxchange.devices.KdsmartDevicePanel;
import com.evlarix.kdxchange.util.KdsmartTrialDownloadRequest;
import com.evlarix.kdxchange.util.TransferRequest;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.util.LogProvider;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.privozo.ui.GuiUtil;
import net.privozo.util.MessagePrinter;

import org.apache.http.Header;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * The queue of requests to the devices. Requests run one after another on a background thread: a
 * GET of the request's URL, or a POST of its work as JSON. The table shows each one waiting,
 * running, done or failed, with the device's error message for a failure. Each finished request
 * goes, with its error (null when it succeeded), to the completion handler; after a delete or an
 * upload the device's panel reloads its data.
 */
public class TransferRequestPanel extends JPanel {

	public enum State {
		WAITING,
		RUNNING,
		DONE,
		FAILED
	}

	private static final LogProvider LOG_PROVIDER = new LogProviderImpl();

	private static final String[] COLUMN_NAMES = { "Device", "Operator", "Request", "State", "Message" };

	/**
	 * A request and how it stands. Changed on the event thread only.
	 */
	static class Row {
		final TransferRequest request;
		final String operatorName;
		State state = State.WAITING;
		String message = "";

		Row(TransferRequest request, String operatorName) {
			this.request = request;
			this.operatorName = operatorName;
		}
	}

	private final List<Row> rows = new ArrayList<>();

	private final AbstractTableModel tableModel = new AbstractTableModel() {

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Row row = rows.get(rowIndex);
			switch (columnIndex) {
			case 0: return row.request.deviceName;
			case 1: return row.operatorName;
			case 2: return row.request.getDescription();
			case 3: return row.state;
			case 4: return row.message;
			}
			return null;
		}
	};

	private final JTable table = new JTable(tableModel);

	/**
	 * One thread, so requests run strictly in queue order and a slow device holds up the rest. As
	 * a daemon it doesn't keep the JVM alive, so work still queued at exit is not run.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "TransferRequestPanel");
		thread.setDaemon(true);
		return thread;
	});

	private final MessagePrinter messagePrinter;
	private final Function<String,DeviceAndOperator> devopProvider;
	private final Consumer<Pair<TransferRequest,Throwable>> requestCompleteHandler;
	private final DevicePanelProvider devicePanelProvider;

	/**
	 * Volatile because it is set from the UI side and read on the worker thread. Null leaves the
	 * choice of local address to the HTTP client.
	 */
	private volatile InetAddress kdxchangeServerInetAddress;

	private KdxploreDatabase kdxploreDatabase;

	public TransferRequestPanel(
			MessagePrinter mp,
			Function<String,DeviceAndOperator> devopProvider,
			Consumer<Pair<TransferRequest,Throwable>> requestCompleteHandler,
			DevicePanelProvider devicePanelProvider)
	{
		super(new BorderLayout());
		this.messagePrinter = mp;
		this.devopProvider = devopProvider;
		this.requestCompleteHandler = requestCompleteHandler;
		this.devicePanelProvider = devicePanelProvider;

		table.setName("transferRequests");
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(600, 120));

		add(GuiUtil.createLabelSeparator("Transfer Requests"), BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void setKdxchangeServerInetAddress(InetAddress addr) {
		this.kdxchangeServerInetAddress = addr;
	}

	public void setKdxploreDatabase(KdxploreDatabase kdxdb) {
		this.kdxploreDatabase = kdxdb;
	}

	/**
	 * The requests are shown as waiting and run after those already queued.
	 */
	public void addTransferRequests(List<TransferRequest> requests) {
		// Callers may be on any thread; the call re-posts itself so that rows and the table change
		// only on the event thread.
		if (! SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> addTransferRequests(requests));
			return;
		}
		for (TransferRequest request : requests) {
			DeviceAndOperator devop = devopProvider.apply(request.deviceName);
			// An empty operator name is shown when the provider knows no operator for the device.
			Row row = new Row(request, devop == null ? "" : devop.operatorName);
			rows.add(row);
			tableModel.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
			messagePrinter.println("Queued " + request);
			// Queued in the same loop that adds the row, so the worker's order matches the table's
			// order.
			executor.execute(() -> runRequest(row));
		}
	}

	private void runRequest(Row row) {
		// Posted, because Row and the table belong to the event thread. It is queued before
		// requestFinished's post, so RUNNING always shows first.
		SwingUtilities.invokeLater(() -> setState(row, State.RUNNING, ""));

		TransferRequest request = row.request;
		Throwable error = null;
		try {
			KdsmartServerResponse response = execute(request);
			request.setResponse(response);
			// A reply that arrived but carries an error message counts as a failure. It is wrapped
			// as an IOException so the table shows that message.
			if (response.errorMessage != null) {
				error = new IOException(response.errorMessage);
			}
		}
		catch (IOException | RuntimeException e) {
			// Only I/O and runtime failures are caught; they reach requestFinished just as a
			// device error does.
			error = e;
		}

		// An effectively final copy, as the lambda needs.
		Throwable result = error;
		SwingUtilities.invokeLater(() -> requestFinished(row, result));
	}

	private KdsmartServerResponse execute(TransferRequest request) throws IOException {
		String body = request.getPostBody();
		HttpRequestBase httpRequest;
		// No post body means a plain GET; otherwise the body goes in a POST as JSON.
		if (body == null) {
			httpRequest = new HttpGet(request.url.toString());
		}
		else {
			HttpPost httpPost = new HttpPost(request.url.toString());
			httpPost.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
			httpRequest = httpPost;
		}
		// Leave through the interface that the devices connect to.
		httpRequest.setConfig(RequestConfig.custom()
				.setLocalAddress(kdxchangeServerInetAddress)
				.build());

		// A new client for each request, closed once the response has been handled.
		try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
			return httpclient.execute(httpRequest, httpResponse -> {
				Header header = httpResponse.getFirstHeader("Content-Type");
				// The response is parsed inside the handler while the stream is still open.
				// Util.createResponse gets the Content-Type value (null when the header is absent)
				// and a Gson factory built with the request's date format.
				return Util.createResponse(LOG_PROVIDER,
						header == null ? null : header.getValue(),
						httpResponse.getEntity().getContent(),
						() -> JsonUtil.newGsonBuilder(request.gsonDateFormat).create());
			});
		}
	}

	private void setState(Row row, State state, String message) {
		row.state = state;
		row.message = message;
		// Row keeps Object's identity equality, so indexOf finds this exact row even if two rows
		// hold equal requests.
		int index = rows.indexOf(row);
		tableModel.fireTableRowsUpdated(index, index);
	}

	private void requestFinished(Row row, Throwable error) {
		TransferRequest request = row.request;
		if (error == null) {
			setState(row, State.DONE, "");
			messagePrinter.println("Done: " + request);
		}
		else {
			// Falls back to toString when the error has no message, so the Message column isn't
			// left blank.
			String message = error.getMessage() != null ? error.getMessage() : error.toString();
			setState(row, State.FAILED, message);
			messagePrinter.printErrorLn("Failed: " + request + ": " + message);
		}

		// Called for failures too; the error in the pair is null on success.
		if (requestCompleteHandler != null) {
			requestCompleteHandler.accept(new Pair<>(request, error));
		}

		// A delete or an upload changed the device's data: show what it holds now.
		if (error == null && ! (request instanceof KdsmartTrialDownloadRequest)) {
			// Looked up by device name, and a device with no panel is skipped; the request's
			// entityType is passed on to the panel's reload.
			KdsmartDevicePanel devicePanel = devicePanelProvider.getByDeviceName(request.deviceName);
			if (devicePanel != null) {
				devicePanel.populateDataInBackground(request.entityType, null);
			}
		}
	}
}
