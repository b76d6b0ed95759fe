package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;
import android.content.OperationApplicationException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;

/**
 * Consumption facility for caching.
 * <p/>
 * To use this class, a specific {@link #storeResponse(ClientRequest, InputStreamReader, Content)}
 * method must be implemented.
 */
public abstract class BaseJsonCacheHandler extends BaseJsonHandler {

    /**
     * The {@link Context} parameter that might be needed
     */
    private final Context context;

    /**
     * Beginning of caching time window
     */
    private long cacheStart = 0;

    /**
     * End of caching time window
     */
    private long cacheEnd = 0;

    /**
     * Constructor
     *
     * @param context    the context
     * @param cacheStart the start date of the caching validity (epoch)
     * @param cacheEnd   the end date of the caching validity (epoch)
     */
    public BaseJsonCacheHandler(final Context context, final long cacheStart, final long cacheEnd) {
        // A value of 0 for either bound means that bound was not given, as the shorter
        // constructors pass.
        this.context = context;
        this.cacheStart = cacheStart;
        this.cacheEnd = cacheEnd;
    }

    /**
     * Constructor with no specific cache date
     *
     * @param context the context
     */
    public BaseJsonCacheHandler(final Context context) {
        // Both cache bounds default to 0.
        this(context, 0);
    }

    /**
     * Constructor with cacheStart date
     *
     * @param context    the context
     * @param cacheStart the start date of the caching validity (epoch)
     */
    public BaseJsonCacheHandler(final Context context, final long cacheStart) {
        this(context, cacheStart, 0);
    }

    protected final Context getContext() {
        return context;
    }

    protected final long getCacheStart() {
        return cacheStart;
    }

    protected long getCacheEnd() {
        return cacheEnd;
    }

    /**
     * Final so every subclass goes through the same store path; subclasses implement storeResponse
     * instead.
     */
    @Override
    public final void handle(final Context context, final ClientRequest request, final InputStreamReader in) throws HandlerException, IOException {
        try {
            // This branch never runs; it lets the compiler accept the
            // OperationApplicationException catch below, since a checked exception can only be
            // caught if the try block can throw it.
            if (false) {
                throw (OperationApplicationException) null;
            }
            Content content = Content.get();
            storeResponse(request, in, content);
        } catch (SQLException e) {
            throw new RuntimeException("Problem while storing data", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Constraint failed", e);
        }
    }

    /**
     * Method to consume http response: all code related to database feeding must be
     * put here.
     *
     * @param request the request
     * @param in      an {@link InputStreamReader}
     * @param content the {@link Content} instance
     * @throws IOException
     * @throws HandlerException
     * @throws SQLException
     */
    public abstract void storeResponse(ClientRequest request, InputStreamReader in, Content content) throws HandlerException, IOException, SQLException;

    /**
     * Cache handlers read their body in {@link #handle(Context, ClientRequest, InputStreamReader)};
     * the HttpRequest path has nothing to parse for them.
     */
    @Override
    public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) {
        // Do nothing
    }

}
