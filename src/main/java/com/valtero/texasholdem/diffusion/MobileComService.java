/*
 * Holds the protocol-buffer message types for a mobile client exchange: a request with user agent,
 * operation type and request id; a response with status, optional type, a nested version and
 * optional request id; the version pair itself; and two number-coded enums. Each message is
 * immutable and is produced either by its Builder or by PARSER, which runs a private stream
 * constructor. writeTo emits set fields after getSerializedSize has memoized the size. Field
 * presence lives in bits of bitField0_, kept apart from the values. The static block at the end
 * fills the descriptor and reflective accessor-table fields that every getDescriptor and
 * internalGetFieldAccessorTable reads.
 */
package com.valtero.texasholdem.diffusion;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Static holder only: the private constructor prevents instances, and the nested types all share
 * the descriptor fields that this class's static initializer fills.
 */
public final class MobileComService {
    private MobileComService() {
    }

    /**
     * Adds nothing to the registry. Callers that want extensions of the request or response
     * messages parsed into typed values must register those extensions in the registry themselves.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }

    /**
     * Read-only view implemented by both MCSRequestMessage and its Builder, so code can accept
     * either. Each has-method reports presence separately from the getter, and the getter returns
     * a default value when the field is unset.
     */
    public interface MCSRequestMessageOrBuilder extends GeneratedMessage.ExtendableMessageOrBuilder<MCSRequestMessage> {
        boolean hasUserAgent();

        String getUserAgent();

        ByteString getUserAgentBytes();

        boolean hasType();

        MobileComService.OperationType getType();

        boolean hasRequestId();

        String getRequestId();

        ByteString getRequestIdBytes();
    }

    /**
     * Immutable request with three required fields, userAgent, type and requestId, plus any
     * extensions. isInitialized stays false until all three are set, so build() rejects a request
     * missing any of them while buildPartial() does not.
     */
    public static final class MCSRequestMessage
            extends GeneratedMessage.ExtendableMessage<MCSRequestMessage>
            implements MobileComService.MCSRequestMessageOrBuilder {
        /**
         * Used by Builder.buildPartial, which copies field values and presence bits into the new
         * instance right after this constructor returns; only the unknown fields are taken from
         * the builder here.
         */
        private MCSRequestMessage(GeneratedMessage.ExtendableBuilder<MobileComService.MCSRequestMessage, ?> builder) {
            super(builder);
            unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only for the default instance. The flag is ignored, and the static block calls
         * initFields afterwards so the string fields hold "" rather than null.
         */
        private MCSRequestMessage(boolean noInit) {
            unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty request: no presence bit is set, userAgent and requestId read as "" and
         * type as GETBYEVENTS. Builder.mergeFrom compares against this object by identity to skip
         * the merge.
         */
        private static final MCSRequestMessage defaultInstance;

        public static MCSRequestMessage getDefaultInstance() {
            return defaultInstance;
        }

        public MCSRequestMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Parsing constructor reached through PARSER. It reads tags until the end of input,
         * storing each known field and setting its presence bit, keeping unrecognised tags and
         * unknown enum numbers as unknown fields, and handing extension tags to parseUnknownField
         * together with the registry.
         */
        private MCSRequestMessage(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            // Defaults are set first so that any field absent from the input still reads as "" or
            // GETBYEVENTS, with its presence bit clear.
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    // A tag packs field number and wire type as (number << 3) | type; readTag
                    // returns 0 once the input is exhausted, which the case 0 branch turns into
                    // the end of the loop.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        // Java matches switch cases by value, so placing default before the
                        // numbered cases changes nothing. parseUnknownField stores the field, or
                        // an extension the registry knows, and returns false on an end-group tag,
                        // which also ends this message.
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 with wire type 2, since (1 << 3) | 2 = 10. The raw
                        // bytes are stored without a UTF-8 check; conversion to String waits until
                        // getUserAgent. A second occurrence of the field overwrites the first.
                        case 10: {
                            bitField0_ |= 0x00000001;
                            userAgent_ = input.readBytes();
                            break;
                        }
                        // Tag 16 is field 2 read as a varint, since (2 << 3) | 0 = 16.
                        case 16: {
                            int rawValue = input.readEnum();
                            MobileComService.OperationType value = MobileComService.OperationType.valueOf(rawValue);
                            // A number outside 1 to 38 has no OperationType constant. It is kept
                            // under field 2 in the unknown fields, so serialising the message
                            // again writes it back out, while type stays GETBYEVENTS with bit 0x2
                            // clear; raw value 99, for instance, leaves hasType() false.
                            if (value == null) {
                                unknownFields.mergeVarintField(2, rawValue);
                            } else {
                                bitField0_ |= 0x00000002;
                                type_ = value;
                            }
                            break;
                        }
                        // Tag 26 is field 3 with wire type 2, since (3 << 3) | 2 = 26; the last
                        // occurrence wins.
                        case 26: {
                            bitField0_ |= 0x00000004;
                            requestId_ = input.readBytes();
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e) {
                // Attaching this partly filled message lets Builder.mergeFrom recover the fields
                // that were read before the failure.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e) {
                // Any other I/O failure is rewrapped so callers see a single exception type, again
                // carrying the partial message.
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            }
            finally {
                // Runs on success and on failure alike, so the unfinished message handed out with
                // an exception also has its unknown fields built and its extensions frozen.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        /**
         * Reads a static field of the outer class that the outer static initializer sets, so the
         * first call here triggers that initialization.
         */
        public static final Descriptors.Descriptor
        getDescriptor() {
            return MobileComService.internal_static_MobileClientService_MCSRequestMessage_descriptor;
        }

        /**
         * Binds the reflective accessors lazily against this class and its Builder, using the
         * field names given to the table in the outer static block.
         */
        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MobileComService.internal_static_MobileClientService_MCSRequestMessage_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MCSRequestMessage.class, MobileComService.MCSRequestMessage.Builder.class);
        }

        /**
         * Entry point for all parsing: every static parseFrom and parseDelimitedFrom overload
         * below delegates here. parsePartialFrom skips the required-field check; the
         * AbstractParser parseFrom methods run that check after parsing and throw when a required
         * field is missing.
         */
        public static Parser<MCSRequestMessage> PARSER =
                new AbstractParser<MCSRequestMessage>() {
                    public MobileComService.MCSRequestMessage parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new MobileComService.MCSRequestMessage(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<MobileComService.MCSRequestMessage> getParserForType() {
            return PARSER;
        }

        /**
         * One bit per field: 0x1 userAgent, 0x2 type, 0x4 requestId. A set bit means the field was
         * explicitly set or parsed, even when its value equals the default.
         */
        private int bitField0_;
        // required string userAgent = 1;
        public static final int USERAGENT_FIELD_NUMBER = 1;
        /**
         * Holds either a String or a ByteString; the getters below convert between the two on
         * demand and cache the converted form here.
         */
        private Object userAgent_;

        /**
         * Presence comes only from bit 0x1, so a userAgent explicitly set to "" still reports
         * true.
         */
        public boolean hasUserAgent() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * When bytes are held, they are decoded as UTF-8 and the String is cached only if the
         * bytes are valid UTF-8. Invalid bytes stay stored unchanged, so serialising gives back
         * exactly what was parsed, and each call decodes them again.
         */
        public String getUserAgent() {
            Object ref = userAgent_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    userAgent_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes a held String once and caches the ByteString, so repeated size computation and
         * writing do not re-encode; writeTo and getSerializedSize both read the field through this
         * method.
         */
        public ByteString getUserAgentBytes() {
            Object ref = userAgent_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                userAgent_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // required .MobileClientService.OperationType type = 2;
        public static final int TYPE_FIELD_NUMBER = 2;
        private MobileComService.OperationType type_;

        /**
         * Type presence is its own bit, 0x2. getType returns GETBYEVENTS when unset, so only
         * hasType tells an unset type from an explicit GETBYEVENTS.
         */
        public boolean hasType() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        public MobileComService.OperationType getType() {
            return type_;
        }

        // required string requestId = 3;
        public static final int REQUESTID_FIELD_NUMBER = 3;
        private Object requestId_;

        /**
         * Presence of requestId is bit 0x4, independent of whether the stored value is "".
         */
        public boolean hasRequestId() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * Same lazy decoding as getUserAgent: a valid UTF-8 byte value is replaced by its String,
         * an invalid one is decoded anew on every call.
         */
        public String getRequestId() {
            Object ref = requestId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    requestId_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes and caches the same way as getUserAgentBytes.
         */
        public ByteString getRequestIdBytes() {
            Object ref = requestId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                requestId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Sets values only, never presence bits; called by the parsing constructor before reading
         * and by the static block for the default instance.
         */
        private void initFields() {
            userAgent_ = "";
            type_ = MobileComService.OperationType.GETBYEVENTS;
            requestId_ = "";
        }

        /**
         * Cache for isInitialized: -1 means not yet computed, 0 false, 1 true. Caching holds
         * because the message's fields do not change after construction.
         */
        private byte memoizedIsInitialized = -1;

        /**
         * Requires all three presence bits and, through extensionsAreInitialized, any required
         * fields inside set extensions. The first failing check stores 0, so later calls return at
         * once.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasUserAgent()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasType()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasRequestId()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!extensionsAreInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes set fields in field-number order, then extensions, then unknown fields; an unset
         * field produces no bytes at all, even when its value is a default.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fills the size cache before any bytes go out; the returned size is not used here.
            getSerializedSize();
            // The writer walks the set extensions in field-number order and writes those below the
            // bound it is given.
            GeneratedMessage.ExtendableMessage<MCSRequestMessage>.ExtensionWriter extensionWriter =
                    newExtensionWriter();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getUserAgentBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeEnum(2, type_.getNumber());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeBytes(3, getRequestIdBytes());
            }
            // 536870912 is 2^29, above the largest field number protocol buffers allow, so every
            // set extension is written here, after the three regular fields.
            extensionWriter.writeUntil(536870912, output);
            getUnknownFields().writeTo(output);
        }

        /**
         * -1 marks a size not yet computed; a real size is never negative.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Sums tag plus payload size of each set field, then extensions and unknown fields, and
         * caches the total. Example: only userAgent "ab" set gives one tag byte, one length byte
         * and two payload bytes, 4 in all.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(1, getUserAgentBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeEnumSize(2, type_.getNumber());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeBytesSize(3, getRequestIdBytes());
            }
            size += extensionsSerializedSize();
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        /**
         * Java serialization replaces this object with whatever the superclass writeReplace
         * returns, so the fields of this class are not written by default Java serialization.
         */
        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses a complete request; throws InvalidProtocolBufferException when the bytes are
         * malformed or any of the three required fields is missing.
         */
        public static MobileComService.MCSRequestMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        /**
         * With a registry, extension fields found in the data become typed extension values
         * instead of landing among the unknown fields.
         */
        public static MobileComService.MCSRequestMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Byte-array form of the same parse, with the same required-field check.
         */
        public static MobileComService.MCSRequestMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MobileComService.MCSRequestMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        /**
         * Reads the stream to its end as one message; for several messages on one stream use
         * parseDelimitedFrom.
         */
        public static MobileComService.MCSRequestMessage parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MobileComService.MCSRequestMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix and then exactly that many bytes, so several messages can
         * follow one another on one stream; returns null when the stream is already at its end.
         */
        public static MobileComService.MCSRequestMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static MobileComService.MCSRequestMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        /**
         * Takes an already positioned CodedInputStream, for reading a request from the middle of a
         * larger stream.
         */
        public static MobileComService.MCSRequestMessage parseFrom(CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MobileComService.MCSRequestMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Starts from a fresh builder whose fields hold the defaults with no presence bit set.
         */
        public static MobileComService.MCSRequestMessage.Builder newBuilder() {
            return Builder.create();
        }

        public MobileComService.MCSRequestMessage.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the prototype's set fields, extensions and unknown fields into a new builder;
         * unset fields of the prototype stay unset.
         */
        public static MobileComService.MCSRequestMessage.Builder newBuilder(
                MobileComService.MCSRequestMessage prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * Returns a separate builder; changing it leaves this message untouched.
         */
        public MobileComService.MCSRequestMessage.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Called by the library when this message is edited inside another builder, so changes can
         * be reported to that parent.
         */
        @Override
        protected MobileComService.MCSRequestMessage.Builder newBuilderForType(
                BuilderParent parent) {
            MobileComService.MCSRequestMessage.Builder builder = new MobileComService.MCSRequestMessage.Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of MCSRequestMessage. Each setter sets the matching presence bit and
         * calls onChanged, which tells any parent builder its copy is stale; each clear method
         * resets value and bit together.
         */
        public static final class Builder
                extends GeneratedMessage.ExtendableBuilder<MobileComService.MCSRequestMessage, MobileComService.MCSRequestMessage.Builder>
                implements MCSRequestMessageOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return MobileComService.internal_static_MobileClientService_MCSRequestMessage_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return MobileComService.internal_static_MobileClientService_MCSRequestMessage_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                MobileComService.MCSRequestMessage.class, MobileComService.MCSRequestMessage.Builder.class);
            }

            // Construct using MobileComService.MCSRequestMessage.newBuilder()
            private Builder() {
                // New builders come from create() through newBuilder, or from newBuilderForType
                // when a parent builder is involved.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * All request fields are scalars, so there is no nested field builder to create,
             * whatever alwaysUseFieldBuilders says.
             */
            private void maybeForceBuilderInitialization() {
                if (MCSRequestMessage.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * super.clear drops extensions and unknown fields; the values set here match
             * initFields, and each bit is cleared so every has-method reports false afterwards.
             */
            @Override
            public Builder clear() {
                super.clear();
                userAgent_ = "";
                bitField0_ = (bitField0_ & ~0x00000001);
                type_ = MobileComService.OperationType.GETBYEVENTS;
                bitField0_ = (bitField0_ & ~0x00000002);
                requestId_ = "";
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            /**
             * Goes through buildPartial, so a builder still missing required fields can be cloned
             * without an exception.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return MobileComService.internal_static_MobileClientService_MCSRequestMessage_descriptor;
            }

            public MobileComService.MCSRequestMessage getDefaultInstanceForType() {
                return MobileComService.MCSRequestMessage.getDefaultInstance();
            }

            /**
             * Throws UninitializedMessageException when a required field or a required part of an
             * extension is missing; buildPartial has no such check.
             */
            public MobileComService.MCSRequestMessage build() {
                MobileComService.MCSRequestMessage result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies every value whether set or not, but carries over only the presence bits that
             * are set, so an unset type reaches the message as GETBYEVENTS with hasType false. The
             * String or ByteString objects are passed by reference.
             */
            public MobileComService.MCSRequestMessage buildPartial() {
                MobileComService.MCSRequestMessage result = new MobileComService.MCSRequestMessage(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.userAgent_ = userAgent_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.type_ = type_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.requestId_ = requestId_;
                result.bitField0_ = to_bitField0_;
                // Marks the builder clean, so the next change made to it is reported to a parent
                // builder again.
                onBuilt();
                return result;
            }

            /**
             * A MCSRequestMessage takes the direct path below; any other Message goes to the
             * superclass's descriptor-driven merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof MobileComService.MCSRequestMessage) {
                    return mergeFrom((MobileComService.MCSRequestMessage) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Merge rule: a field set in other overwrites this builder's value, a field unset in
             * other leaves it alone. The default instance has nothing set, so merging it is
             * skipped by identity. The raw userAgent_ and requestId_ objects are copied, so no
             * UTF-8 conversion happens.
             */
            public Builder mergeFrom(MobileComService.MCSRequestMessage other) {
                if (other == MobileComService.MCSRequestMessage.getDefaultInstance()) return this;
                if (other.hasUserAgent()) {
                    bitField0_ |= 0x00000001;
                    userAgent_ = other.userAgent_;
                    onChanged();
                }
                if (other.hasType()) {
                    // setType sets bit 0x2 and calls onChanged itself.
                    setType(other.getType());
                }
                if (other.hasRequestId()) {
                    bitField0_ |= 0x00000004;
                    requestId_ = other.requestId_;
                    onChanged();
                }
                // Extensions set in other are merged into this builder's extension set before its
                // unknown fields are added.
                this.mergeExtensionFields(other);
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Same required-field rule as the message, but computed on each call because the
             * builder can still change.
             */
            public final boolean isInitialized() {
                if (!hasUserAgent()) {
                    return false;
                }
                if (!hasType()) {
                    return false;
                }
                if (!hasRequestId()) {
                    return false;
                }
                if (!extensionsAreInitialized()) {
                    return false;
                }
                return true;
            }

            /**
             * Parses from the stream and merges the result. If parsing fails, the fields read
             * before the error are merged into this builder in the finally block before the
             * exception propagates, so the builder may hold a partial request afterwards.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                MobileComService.MCSRequestMessage parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MobileComService.MCSRequestMessage) e.getUnfinishedMessage();
                    throw e;
                }
                finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Presence bits with the same layout as the message's: 0x1 userAgent, 0x2 type, 0x4
             * requestId.
             */
            private int bitField0_;

            // required string userAgent = 1;
            private Object userAgent_ = "";

            public boolean hasUserAgent() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * Unlike the message getter, this caches the decoded String even when the bytes are
             * not valid UTF-8, so the original bytes are replaced by the decoded text.
             */
            public String getUserAgent() {
                Object ref = userAgent_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    userAgent_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * Caches the encoded bytes in place of the String so the next build hands the message
             * a ready ByteString.
             */
            public ByteString getUserAgentBytes() {
                Object ref = userAgent_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    userAgent_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Null is rejected with NullPointerException; to unset the field use clearUserAgent
             * instead.
             */
            public Builder setUserAgent(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                userAgent_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores the default instance's value, "", and clears bit 0x1.
             */
            public Builder clearUserAgent() {
                bitField0_ = (bitField0_ & ~0x00000001);
                userAgent_ = getDefaultInstance().getUserAgent();
                onChanged();
                return this;
            }

            /**
             * Stores the bytes as given with no UTF-8 check; they are decoded only when a String
             * getter is called.
             */
            public Builder setUserAgentBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                userAgent_ = value;
                onChanged();
                return this;
            }

            // required .MobileClientService.OperationType type = 2;
            private MobileComService.OperationType type_ = MobileComService.OperationType.GETBYEVENTS;

            public boolean hasType() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public MobileComService.OperationType getType() {
                return type_;
            }

            /**
             * Sets bit 0x2 even when value is GETBYEVENTS, so hasType becomes true for an explicit
             * default.
             */
            public Builder setType(MobileComService.OperationType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                type_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 0x2 and restores GETBYEVENTS, so getType returns the same constant before
             * and after for an explicit GETBYEVENTS; only hasType changes.
             */
            public Builder clearType() {
                bitField0_ = (bitField0_ & ~0x00000002);
                type_ = MobileComService.OperationType.GETBYEVENTS;
                onChanged();
                return this;
            }

            // required string requestId = 3;
            private Object requestId_ = "";

            public boolean hasRequestId() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * Same unconditional caching of the decoded String as getUserAgent in this builder.
             */
            public String getRequestId() {
                Object ref = requestId_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    requestId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            public ByteString getRequestIdBytes() {
                Object ref = requestId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    requestId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Same null check and presence handling as setUserAgent, on bit 0x4.
             */
            public Builder setRequestId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                requestId_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores "" from the default instance and clears bit 0x4.
             */
            public Builder clearRequestId() {
                bitField0_ = (bitField0_ & ~0x00000004);
                requestId_ = getDefaultInstance().getRequestId();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes for requestId without a UTF-8 check, setting bit 0x4.
             */
            public Builder setRequestIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000004;
                requestId_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Built without a builder and then given default values; its presence bits stay 0, so
            // none of its required fields is set and isInitialized on it returns false.
            defaultInstance = new MCSRequestMessage(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view shared by MCSResponseMessage and its Builder; version can be read either as a
     * built message or as a MCSVersionOrBuilder view.
     */
    public interface MCSResponseMessageOrBuilder extends GeneratedMessage.ExtendableMessageOrBuilder<MCSResponseMessage> {
        boolean hasStatus();

        MobileComService.MCSStatus getStatus();

        boolean hasType();

        MobileComService.OperationType getType();

        boolean hasVersion();

        MobileComService.MCSVersion getVersion();

        MobileComService.MCSVersionOrBuilder getVersionOrBuilder();

        boolean hasRequestId();

        String getRequestId();

        ByteString getRequestIdBytes();
    }

    /**
     * Immutable response: status and version are required, type and requestId optional. Because
     * version is a nested MCSVersion, initialization also needs that version's own major and minor
     * to be set.
     */
    public static final class MCSResponseMessage
            extends GeneratedMessage.ExtendableMessage<MCSResponseMessage>
            implements MobileComService.MCSResponseMessageOrBuilder {
        /**
         * Used by Builder.buildPartial, which copies values and presence bits in right after this
         * returns.
         */
        private MCSResponseMessage(GeneratedMessage.ExtendableBuilder<MobileComService.MCSResponseMessage, ?> builder) {
            super(builder);
            unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only for the default instance; the static block fills the values afterwards.
         */
        private MCSResponseMessage(boolean noInit) {
            unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty response: status SUCCESS, type GETBYEVENTS, version the empty MCSVersion
         * default, requestId "", all presence bits clear.
         */
        private static final MCSResponseMessage defaultInstance;

        public static MCSResponseMessage getDefaultInstance() {
            return defaultInstance;
        }

        public MCSResponseMessage getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Parsing constructor for the response; besides the two enum fields and the string it
         * handles version as a length-delimited nested message.
         */
        private MCSResponseMessage(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 read as a varint, since (1 << 3) | 0 = 8.
                        case 8: {
                            int rawValue = input.readEnum();
                            MobileComService.MCSStatus value = MobileComService.MCSStatus.valueOf(rawValue);
                            // Only numbers 1 to 7 map to an MCSStatus. Any other, 0 included, goes
                            // to the unknown fields under field 1 and leaves hasStatus false,
                            // which then makes isInitialized fail.
                            if (value == null) {
                                unknownFields.mergeVarintField(1, rawValue);
                            } else {
                                bitField0_ |= 0x00000001;
                                status_ = value;
                            }
                            break;
                        }
                        // Tag 16 is field 2 read as a varint; unknown numbers are kept under field
                        // 2 the same way as the status.
                        case 16: {
                            int rawValue = input.readEnum();
                            MobileComService.OperationType value = MobileComService.OperationType.valueOf(rawValue);
                            if (value == null) {
                                unknownFields.mergeVarintField(2, rawValue);
                            } else {
                                bitField0_ |= 0x00000002;
                                type_ = value;
                            }
                            break;
                        }
                        // Tag 26 is field 3 with wire type 2. When version already occurred
                        // earlier in the input, the new occurrence is merged into the old one
                        // rather than replacing it: an earlier major "1" minor "2" followed by one
                        // carrying only minor "3" gives major "1" minor "3".
                        case 26: {
                            MobileComService.MCSVersion.Builder subBuilder = null;
                            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                                subBuilder = version_.toBuilder();
                            }
                            // Reads a length prefix and parses exactly that many bytes with the
                            // MCSVersion parser, which does not check major and minor.
                            version_ = input.readMessage(MCSVersion.PARSER, extensionRegistry);
                            if (subBuilder != null) {
                                subBuilder.mergeFrom(version_);
                                version_ = subBuilder.buildPartial();
                            }
                            bitField0_ |= 0x00000004;
                            break;
                        }
                        // Tag 34 is field 4 with wire type 2, since (4 << 3) | 2 = 34.
                        case 34: {
                            bitField0_ |= 0x00000008;
                            requestId_ = input.readBytes();
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e) {
                // As in the request, the partial response travels with the exception so a builder
                // can merge what was read.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            }
            finally {
                // Runs even on failure, so the partial message has its unknown fields in place.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return MobileComService.internal_static_MobileClientService_MCSResponseMessage_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MobileComService.internal_static_MobileClientService_MCSResponseMessage_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MCSResponseMessage.class, MobileComService.MCSResponseMessage.Builder.class);
        }

        /**
         * Parser for responses; the parseFrom overloads built on it also reject a response whose
         * status or version is missing or whose version is incomplete.
         */
        public static Parser<MCSResponseMessage> PARSER =
                new AbstractParser<MCSResponseMessage>() {
                    public MobileComService.MCSResponseMessage parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new MobileComService.MCSResponseMessage(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<MobileComService.MCSResponseMessage> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits: 0x1 status, 0x2 type, 0x4 version, 0x8 requestId.
         */
        private int bitField0_;
        // required .MobileClientService.MCSStatus status = 1;
        public static final int STATUS_FIELD_NUMBER = 1;
        private MobileComService.MCSStatus status_;

        /**
         * Bit 0x1 alone decides presence, so an explicit SUCCESS and an unset status give the same
         * getStatus value but different answers here.
         */
        public boolean hasStatus() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        public MobileComService.MCSStatus getStatus() {
            return status_;
        }

        // optional .MobileClientService.OperationType type = 2;
        public static final int TYPE_FIELD_NUMBER = 2;
        private MobileComService.OperationType type_;

        public boolean hasType() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * Returns GETBYEVENTS when unset; hasType distinguishes the two cases.
         */
        public MobileComService.OperationType getType() {
            return type_;
        }

        // required .MobileClientService.MCSVersion version = 3;
        public static final int VERSION_FIELD_NUMBER = 3;
        /**
         * Holds the empty MCSVersion default until a version is parsed or built in.
         */
        private MobileComService.MCSVersion version_;

        /**
         * Presence of version is bit 0x4, which isInitialized requires.
         */
        public boolean hasVersion() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        public MobileComService.MCSVersion getVersion() {
            return version_;
        }

        /**
         * The message itself serves as the read-only view.
         */
        public MobileComService.MCSVersionOrBuilder getVersionOrBuilder() {
            return version_;
        }

        // optional string requestId = 4;
        public static final int REQUESTID_FIELD_NUMBER = 4;
        private Object requestId_;

        public boolean hasRequestId() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * Lazy UTF-8 decoding as in the request: the String is cached only for valid bytes.
         */
        public String getRequestId() {
            Object ref = requestId_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    requestId_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes once and caches the ByteString for later writes.
         */
        public ByteString getRequestIdBytes() {
            Object ref = requestId_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                requestId_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Value defaults only; presence bits remain clear.
         */
        private void initFields() {
            status_ = MobileComService.MCSStatus.SUCCESS;
            type_ = MobileComService.OperationType.GETBYEVENTS;
            version_ = MCSVersion.getDefaultInstance();
            requestId_ = "";
        }

        private byte memoizedIsInitialized = -1;

        /**
         * Checks presence of status and version, then that version itself has major and minor set,
         * then extensions; type and requestId are optional and not checked. A response whose
         * version lacks minor fails even though hasVersion is true.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasStatus()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasVersion()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!getVersion().isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!extensionsAreInitialized()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes set fields in number order 1 to 4, with version as a length-prefixed nested
         * message, then extensions and unknown fields.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fills this message's size cache and, through computeMessageSize, the nested
            // version's, so writeMessage below can write the version's length prefix from the
            // cached size.
            getSerializedSize();
            GeneratedMessage.ExtendableMessage<MCSResponseMessage>.ExtensionWriter extensionWriter =
                    newExtensionWriter();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeEnum(1, status_.getNumber());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeEnum(2, type_.getNumber());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeMessage(3, version_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                output.writeBytes(4, getRequestIdBytes());
            }
            // Same 2^29 bound as in the request, so every set extension is written.
            extensionWriter.writeUntil(536870912, output);
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * Same memoized sum as the request; for version it adds the tag, the length prefix and the
         * nested message's own size. Example: status SUCCESS set alone gives 2 bytes, one tag byte
         * plus one varint byte for value 1.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeEnumSize(1, status_.getNumber());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeEnumSize(2, type_.getNumber());
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeMessageSize(3, version_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += CodedOutputStream
                        .computeBytesSize(4, getRequestIdBytes());
            }
            size += extensionsSerializedSize();
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        /**
         * Java serialization goes through the superclass's replacement object, as for the request.
         */
        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses a full response; a missing status or version, or a version without major or
         * minor, makes this throw.
         */
        public static MobileComService.MCSResponseMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        /**
         * The registry lets extension fields of the response be parsed into typed values.
         */
        public static MobileComService.MCSResponseMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MobileComService.MCSResponseMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MobileComService.MCSResponseMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MobileComService.MCSResponseMessage parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MobileComService.MCSResponseMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Length-prefixed form, for several responses written one after another on one stream;
         * null at end of stream.
         */
        public static MobileComService.MCSResponseMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static MobileComService.MCSResponseMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static MobileComService.MCSResponseMessage parseFrom(CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MobileComService.MCSResponseMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Fresh builder with defaults and no presence bits.
         */
        public static MobileComService.MCSResponseMessage.Builder newBuilder() {
            return Builder.create();
        }

        public MobileComService.MCSResponseMessage.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the prototype's set fields into a new builder; the version is merged into the
         * empty default rather than shared as a field builder.
         */
        public static MobileComService.MCSResponseMessage.Builder newBuilder(
                MobileComService.MCSResponseMessage prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public MobileComService.MCSResponseMessage.Builder toBuilder() {
            return newBuilder(this);
        }

        /**
         * Lets a parent builder edit this message in place and receive change notices.
         */
        @Override
        protected MobileComService.MCSResponseMessage.Builder newBuilderForType(
                BuilderParent parent) {
            MobileComService.MCSResponseMessage.Builder builder = new MobileComService.MCSResponseMessage.Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of MCSResponseMessage. The version value lives either in version_
         * or, once getVersionFieldBuilder has run, inside versionBuilder_, and every version
         * method branches on which of the two is active.
         */
        public static final class Builder
                extends GeneratedMessage.ExtendableBuilder<MobileComService.MCSResponseMessage, MobileComService.MCSResponseMessage.Builder>
                implements MobileComService.MCSResponseMessageOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return MobileComService.internal_static_MobileClientService_MCSResponseMessage_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return MobileComService.internal_static_MobileClientService_MCSResponseMessage_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                MobileComService.MCSResponseMessage.class, MobileComService.MCSResponseMessage.Builder.class);
            }

            // Construct using MobileComService.MCSResponseMessage.newBuilder()
            private Builder() {
                // Field builders are created up front only when the library forces it.
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * When alwaysUseFieldBuilders is set, the version field builder is created at once,
             * moving version_ into it.
             */
            private void maybeForceBuilderInitialization() {
                if (MCSResponseMessage.alwaysUseFieldBuilders) {
                    getVersionFieldBuilder();
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets version through whichever holder is active; an existing versionBuilder_ is
             * cleared in place, so a builder returned earlier by getVersionBuilder stays connected
             * to this one.
             */
            @Override
            public Builder clear() {
                super.clear();
                status_ = MobileComService.MCSStatus.SUCCESS;
                bitField0_ = (bitField0_ & ~0x00000001);
                type_ = MobileComService.OperationType.GETBYEVENTS;
                bitField0_ = (bitField0_ & ~0x00000002);
                if (versionBuilder_ == null) {
                    version_ = MCSVersion.getDefaultInstance();
                } else {
                    versionBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000004);
                requestId_ = "";
                bitField0_ = (bitField0_ & ~0x00000008);
                return this;
            }

            /**
             * Copies through buildPartial, so an incomplete response builder can be cloned without
             * an exception.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return MobileComService.internal_static_MobileClientService_MCSResponseMessage_descriptor;
            }

            public MobileComService.MCSResponseMessage getDefaultInstanceForType() {
                return MobileComService.MCSResponseMessage.getDefaultInstance();
            }

            /**
             * Fails when status or version is missing, or when the version lacks major or minor.
             */
            public MobileComService.MCSResponseMessage build() {
                MobileComService.MCSResponseMessage result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * As in the request builder, values are copied whether or not they are set, while only
             * set presence bits are carried over.
             */
            public MobileComService.MCSResponseMessage buildPartial() {
                MobileComService.MCSResponseMessage result = new MobileComService.MCSResponseMessage(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.status_ = status_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.type_ = type_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                // With a field builder active the version is built from it; otherwise the stored
                // message is passed along.
                if (versionBuilder_ == null) {
                    result.version_ = version_;
                } else {
                    result.version_ = versionBuilder_.build();
                }
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.requestId_ = requestId_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            /**
             * Responses take the direct merge below; other messages go to the superclass's
             * descriptor-driven merge.
             */
            public Builder mergeFrom(Message other) {
                if (other instanceof MobileComService.MCSResponseMessage) {
                    return mergeFrom((MobileComService.MCSResponseMessage) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * status and type go through their setters, and version through mergeVersion, so a
             * version set on other overwrites only the parts of this builder's version that
             * other's version has set.
             */
            public Builder mergeFrom(MobileComService.MCSResponseMessage other) {
                if (other == MobileComService.MCSResponseMessage.getDefaultInstance()) return this;
                if (other.hasStatus()) {
                    setStatus(other.getStatus());
                }
                if (other.hasType()) {
                    setType(other.getType());
                }
                if (other.hasVersion()) {
                    mergeVersion(other.getVersion());
                }
                if (other.hasRequestId()) {
                    bitField0_ |= 0x00000008;
                    requestId_ = other.requestId_;
                    onChanged();
                }
                this.mergeExtensionFields(other);
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * getVersion reads through the active holder, so a version still being edited through
             * getVersionBuilder is checked in its current state.
             */
            public final boolean isInitialized() {
                if (!hasStatus()) {
                    return false;
                }
                if (!hasVersion()) {
                    return false;
                }
                if (!getVersion().isInitialized()) {
                    return false;
                }
                if (!extensionsAreInitialized()) {
                    return false;
                }
                return true;
            }

            /**
             * Same partial merge on failure as the request builder: fields read before an error
             * are merged before the exception propagates.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                MobileComService.MCSResponseMessage parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MobileComService.MCSResponseMessage) e.getUnfinishedMessage();
                    throw e;
                }
                finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Presence bits with the same layout as the message: 0x1 status, 0x2 type, 0x4
             * version, 0x8 requestId.
             */
            private int bitField0_;

            // required .MobileClientService.MCSStatus status = 1;
            private MobileComService.MCSStatus status_ = MobileComService.MCSStatus.SUCCESS;

            public boolean hasStatus() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            public MobileComService.MCSStatus getStatus() {
                return status_;
            }

            /**
             * Rejects null; sets bit 0x1 even for SUCCESS, which is also the value of an unset
             * status.
             */
            public Builder setStatus(MobileComService.MCSStatus value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                status_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 0x1 and restores SUCCESS, so getStatus returns SUCCESS after clearing;
             * only hasStatus changes.
             */
            public Builder clearStatus() {
                bitField0_ = (bitField0_ & ~0x00000001);
                status_ = MobileComService.MCSStatus.SUCCESS;
                onChanged();
                return this;
            }

            // optional .MobileClientService.OperationType type = 2;
            private MobileComService.OperationType type_ = MobileComService.OperationType.GETBYEVENTS;

            public boolean hasType() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            public MobileComService.OperationType getType() {
                return type_;
            }

            /**
             * Rejects null and sets bit 0x2, even for GETBYEVENTS.
             */
            public Builder setType(MobileComService.OperationType value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                type_ = value;
                onChanged();
                return this;
            }

            /**
             * Clears bit 0x2 and restores GETBYEVENTS.
             */
            public Builder clearType() {
                bitField0_ = (bitField0_ & ~0x00000002);
                type_ = MobileComService.OperationType.GETBYEVENTS;
                onChanged();
                return this;
            }

            // required .MobileClientService.MCSVersion version = 3;
            private MobileComService.MCSVersion version_ = MCSVersion.getDefaultInstance();
            /**
             * Created on demand by getVersionFieldBuilder; while it exists it owns the version
             * value and version_ is null.
             */
            private SingleFieldBuilder<MobileComService.MCSVersion, MobileComService.MCSVersion.Builder, MobileComService.MCSVersionOrBuilder> versionBuilder_;

            public boolean hasVersion() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * Returns the stored message, or the field builder's current message when one is
             * active.
             */
            public MobileComService.MCSVersion getVersion() {
                if (versionBuilder_ == null) {
                    return version_;
                } else {
                    return versionBuilder_.getMessage();
                }
            }

            /**
             * On the plain path null is rejected here; on the field-builder path the value goes to
             * setMessage. Either way bit 0x4 is set afterwards.
             */
            public Builder setVersion(MobileComService.MCSVersion value) {
                if (versionBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    version_ = value;
                    onChanged();
                } else {
                    versionBuilder_.setMessage(value);
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * Builds the given builder immediately, so this throws if that builder lacks major or
             * minor, and later changes to builderForValue do not reach this field.
             */
            public Builder setVersion(
                    MobileComService.MCSVersion.Builder builderForValue) {
                if (versionBuilder_ == null) {
                    version_ = builderForValue.build();
                    onChanged();
                } else {
                    versionBuilder_.setMessage(builderForValue.build());
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * When version is set to something other than the empty default, value is merged into
             * it and value's set fields win; otherwise value replaces it. Example: current major
             * "2" minor "0", value with only major "3" set, result major "3" minor "0".
             */
            public Builder mergeVersion(MobileComService.MCSVersion value) {
                if (versionBuilder_ == null) {
                    if (((bitField0_ & 0x00000004) == 0x00000004) &&
                            version_ != MCSVersion.getDefaultInstance()) {
                        version_ =
                                MCSVersion.newBuilder(version_).mergeFrom(value).buildPartial();
                    } else {
                        version_ = value;
                    }
                    onChanged();
                } else {
                    versionBuilder_.mergeFrom(value);
                }
                bitField0_ |= 0x00000004;
                return this;
            }

            /**
             * Clears value and bit 0x4 through whichever holder is active.
             */
            public Builder clearVersion() {
                if (versionBuilder_ == null) {
                    version_ = MCSVersion.getDefaultInstance();
                    onChanged();
                } else {
                    versionBuilder_.clear();
                }
                bitField0_ = (bitField0_ & ~0x00000004);
                return this;
            }

            /**
             * Switches to the field-builder path and marks version present even if the returned
             * builder is never touched, so a later build() checks that builder's major and minor.
             */
            public MobileComService.MCSVersion.Builder getVersionBuilder() {
                bitField0_ |= 0x00000004;
                onChanged();
                return getVersionFieldBuilder().getBuilder();
            }

            /**
             * Read-only view that avoids building the nested message while a field builder is
             * active.
             */
            public MobileComService.MCSVersionOrBuilder getVersionOrBuilder() {
                if (versionBuilder_ != null) {
                    return versionBuilder_.getMessageOrBuilder();
                } else {
                    return version_;
                }
            }

            /**
             * Moves the current version_ into a new SingleFieldBuilder linked to this builder as
             * parent, so nested edits notify this builder, and seeds its clean state from
             * isClean(). version_ is then set to null and from that point only versionBuilder_ is
             * used.
             */
            private SingleFieldBuilder<MobileComService.MCSVersion, MobileComService.MCSVersion.Builder, MobileComService.MCSVersionOrBuilder>
            getVersionFieldBuilder() {
                if (versionBuilder_ == null) {
                    versionBuilder_ = new SingleFieldBuilder<MobileComService.MCSVersion, MobileComService.MCSVersion.Builder, MobileComService.MCSVersionOrBuilder>(
                            version_,
                            getParentForChildren(),
                            isClean());
                    version_ = null;
                }
                return versionBuilder_;
            }

            // optional string requestId = 4;
            private Object requestId_ = "";

            public boolean hasRequestId() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * Caches the decoded String unconditionally, as the other builder string getters do.
             */
            public String getRequestId() {
                Object ref = requestId_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    requestId_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * Encodes and caches the requestId bytes for the next build.
             */
            public ByteString getRequestIdBytes() {
                Object ref = requestId_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    requestId_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null and sets bit 0x8.
             */
            public Builder setRequestId(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                requestId_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores "" from the default instance and clears bit 0x8.
             */
            public Builder clearRequestId() {
                bitField0_ = (bitField0_ & ~0x00000008);
                requestId_ = getDefaultInstance().getRequestId();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes without a UTF-8 check and sets bit 0x8.
             */
            public Builder setRequestIdBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                requestId_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Default response built like the request default: values from initFields, no presence
            // bits.
            defaultInstance = new MCSResponseMessage(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Read-only view shared by MCSVersion and its Builder.
     */
    public interface MCSVersionOrBuilder extends MessageOrBuilder {
        boolean hasMajor();

        String getMajor();

        ByteString getMajorBytes();

        boolean hasMinor();

        String getMinor();

        ByteString getMinorBytes();
    }

    /**
     * Immutable pair of required strings, major and minor. Unlike the request and response it
     * accepts no extensions, so it has no extension writer and no extension check.
     */
    public static final class MCSVersion
            extends GeneratedMessage
            implements MCSVersionOrBuilder {
        // Use MCSVersion.newBuilder() to construct.
        private MCSVersion(GeneratedMessage.Builder<?> builder) {
            // Builder path; values and presence bits are copied in by Builder.buildPartial
            // afterwards.
            super(builder);
            unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only for the default instance, whose values come from initFields in the static
         * block.
         */
        private MCSVersion(boolean noInit) {
            unknownFields = UnknownFieldSet.getDefaultInstance();
        }

        /**
         * Shared empty version with major and minor "" and no presence bits; mergeVersion in the
         * response builder treats this object specially.
         */
        private static final MCSVersion defaultInstance;

        public static MCSVersion getDefaultInstance() {
            return defaultInstance;
        }

        public MCSVersion getDefaultInstanceForType() {
            return defaultInstance;
        }

        private final UnknownFieldSet unknownFields;

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return unknownFields;
        }

        /**
         * Parsing constructor: reads major and minor as raw bytes; every other tag goes to the
         * unknown fields.
         */
        private MCSVersion(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            initFields();
            UnknownFieldSet.Builder unknownFields =
                    UnknownFieldSet.newBuilder();
            boolean done = false;
            try {
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(input, unknownFields,
                                    extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 with wire type 2; the last occurrence wins.
                        case 10: {
                            bitField0_ |= 0x00000001;
                            major_ = input.readBytes();
                            break;
                        }
                        // Tag 18 is field 2 with wire type 2, since (2 << 3) | 2 = 18.
                        case 18: {
                            bitField0_ |= 0x00000002;
                            minor_ = input.readBytes();
                            break;
                        }
                    }
                }
            }
            catch (InvalidProtocolBufferException e) {
                // The partial version travels with the exception, as in the other messages.
                throw e.setUnfinishedMessage(this);
            }
            catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e.getMessage()).setUnfinishedMessage(this);
            }
            finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return MobileComService.internal_static_MobileClientService_MCSVersion_descriptor;
        }

        @Override
        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return MobileComService.internal_static_MobileClientService_MCSVersion_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            MCSVersion.class, MobileComService.MCSVersion.Builder.class);
        }

        /**
         * Parser used directly by the response's parsing constructor for the nested field, and by
         * the parse methods below.
         */
        public static Parser<MCSVersion> PARSER =
                new AbstractParser<MCSVersion>() {
                    public MobileComService.MCSVersion parsePartialFrom(
                            CodedInputStream input,
                            ExtensionRegistryLite extensionRegistry)
                            throws InvalidProtocolBufferException {
                        return new MobileComService.MCSVersion(input, extensionRegistry);
                    }
                };

        @Override
        public Parser<MobileComService.MCSVersion> getParserForType() {
            return PARSER;
        }

        /**
         * Presence bits: 0x1 major, 0x2 minor.
         */
        private int bitField0_;
        // required string major = 1;
        public static final int MAJOR_FIELD_NUMBER = 1;
        private Object major_;

        public boolean hasMajor() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * Caches the decoded String only for valid UTF-8, keeping invalid bytes intact.
         */
        public String getMajor() {
            Object ref = major_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    major_ = s;
                }
                return s;
            }
        }

        /**
         * Encodes once and caches the ByteString for size computation and writing.
         */
        public ByteString getMajorBytes() {
            Object ref = major_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                major_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        // required string minor = 2;
        public static final int MINOR_FIELD_NUMBER = 2;
        private Object minor_;

        public boolean hasMinor() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * Same lazy decoding as getMajor.
         */
        public String getMinor() {
            Object ref = minor_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    minor_ = s;
                }
                return s;
            }
        }

        /**
         * Same caching of encoded bytes as getMajorBytes.
         */
        public ByteString getMinorBytes() {
            Object ref = minor_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8(
                                (String) ref);
                minor_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * Value defaults only; presence bits remain clear.
         */
        private void initFields() {
            major_ = "";
            minor_ = "";
        }

        private byte memoizedIsInitialized = -1;

        /**
         * Both strings must be present; "" counts as present when its bit is set. The result is
         * cached like the other messages.
         */
        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;

            if (!hasMajor()) {
                memoizedIsInitialized = 0;
                return false;
            }
            if (!hasMinor()) {
                memoizedIsInitialized = 0;
                return false;
            }
            memoizedIsInitialized = 1;
            return true;
        }

        /**
         * Writes major, then minor, then unknown fields; there are no extensions to write.
         */
        public void writeTo(CodedOutputStream output)
                throws IOException {
            getSerializedSize();
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBytes(1, getMajorBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeBytes(2, getMinorBytes());
            }
            getUnknownFields().writeTo(output);
        }

        private int memoizedSerializedSize = -1;

        /**
         * Example: major "1" and minor "2" both set give 3 + 3 = 6 bytes, each field one tag byte,
         * one length byte and one payload byte.
         */
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeBytesSize(1, getMajorBytes());
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeBytesSize(2, getMinorBytes());
            }
            size += getUnknownFields().getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        private static final long serialVersionUID = 0L;

        @Override
        protected Object writeReplace()
                throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Parses a complete version; throws when major or minor is missing.
         */
        public static MobileComService.MCSVersion parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MobileComService.MCSVersion parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MobileComService.MCSVersion parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static MobileComService.MCSVersion parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static MobileComService.MCSVersion parseFrom(InputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MobileComService.MCSVersion parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Length-prefixed form for several versions on one stream; null at end of stream.
         */
        public static MobileComService.MCSVersion parseDelimitedFrom(InputStream input)
                throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static MobileComService.MCSVersion parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static MobileComService.MCSVersion parseFrom(CodedInputStream input)
                throws IOException {
            return PARSER.parseFrom(input);
        }

        public static MobileComService.MCSVersion parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Fresh builder with both strings "" and unset.
         */
        public static MobileComService.MCSVersion.Builder newBuilder() {
            return Builder.create();
        }

        public MobileComService.MCSVersion.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Copies the prototype's set fields; used by the response builder's mergeVersion.
         */
        public static MobileComService.MCSVersion.Builder newBuilder(MobileComService.MCSVersion prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public MobileComService.MCSVersion.Builder toBuilder() {
            return newBuilder(this);
        }

        @Override
        protected MobileComService.MCSVersion.Builder newBuilderForType(
                BuilderParent parent) {
            MobileComService.MCSVersion.Builder builder = new MobileComService.MCSVersion.Builder(parent);
            return builder;
        }

        /**
         * Mutable counterpart of MCSVersion, a plain builder without extension support.
         */
        public static final class Builder
                extends GeneratedMessage.Builder<MobileComService.MCSVersion.Builder>
                implements MCSVersionOrBuilder {
            public static final Descriptors.Descriptor
            getDescriptor() {
                return MobileComService.internal_static_MobileClientService_MCSVersion_descriptor;
            }

            @Override
            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return MobileComService.internal_static_MobileClientService_MCSVersion_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                MobileComService.MCSVersion.class, MobileComService.MCSVersion.Builder.class);
            }

            // Construct using MobileComService.MCSVersion.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            /**
             * MCSVersion has no message fields, so there is nothing to create here.
             */
            private void maybeForceBuilderInitialization() {
                if (MCSVersion.alwaysUseFieldBuilders) {
                }
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Resets both strings to "" and clears both bits.
             */
            @Override
            public Builder clear() {
                super.clear();
                major_ = "";
                bitField0_ = (bitField0_ & ~0x00000001);
                minor_ = "";
                bitField0_ = (bitField0_ & ~0x00000002);
                return this;
            }

            /**
             * Goes through buildPartial so an incomplete version can be cloned.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return MobileComService.internal_static_MobileClientService_MCSVersion_descriptor;
            }

            public MobileComService.MCSVersion getDefaultInstanceForType() {
                return MobileComService.MCSVersion.getDefaultInstance();
            }

            /**
             * Throws when major or minor is unset; the response builder's setVersion(Builder)
             * relies on this call.
             */
            public MobileComService.MCSVersion build() {
                MobileComService.MCSVersion result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            /**
             * Copies both values and only the set presence bits into the new message.
             */
            public MobileComService.MCSVersion buildPartial() {
                MobileComService.MCSVersion result = new MobileComService.MCSVersion(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.major_ = major_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.minor_ = minor_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof MobileComService.MCSVersion) {
                    return mergeFrom((MobileComService.MCSVersion) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            /**
             * Each set field of other overwrites this builder's value, copying the raw String or
             * ByteString as is; the response parser and mergeVersion use this for field-wise
             * merging of versions.
             */
            public Builder mergeFrom(MobileComService.MCSVersion other) {
                if (other == MobileComService.MCSVersion.getDefaultInstance()) return this;
                if (other.hasMajor()) {
                    bitField0_ |= 0x00000001;
                    major_ = other.major_;
                    onChanged();
                }
                if (other.hasMinor()) {
                    bitField0_ |= 0x00000002;
                    minor_ = other.minor_;
                    onChanged();
                }
                this.mergeUnknownFields(other.getUnknownFields());
                return this;
            }

            /**
             * Recomputed on each call, since the builder can still change.
             */
            public final boolean isInitialized() {
                if (!hasMajor()) {
                    return false;
                }
                if (!hasMinor()) {
                    return false;
                }
                return true;
            }

            /**
             * On a parse error the partial version is merged before the exception propagates.
             */
            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                MobileComService.MCSVersion parsedMessage = null;
                try {
                    parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
                }
                catch (InvalidProtocolBufferException e) {
                    parsedMessage = (MobileComService.MCSVersion) e.getUnfinishedMessage();
                    throw e;
                }
                finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * Presence bits: 0x1 major, 0x2 minor.
             */
            private int bitField0_;

            // required string major = 1;
            private Object major_ = "";

            public boolean hasMajor() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * Caches the decoded String even when the bytes are not valid UTF-8.
             */
            public String getMajor() {
                Object ref = major_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    major_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * Encodes and caches the major bytes.
             */
            public ByteString getMajorBytes() {
                Object ref = major_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    major_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null and sets bit 0x1.
             */
            public Builder setMajor(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                major_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores "" from the default instance and clears bit 0x1.
             */
            public Builder clearMajor() {
                bitField0_ = (bitField0_ & ~0x00000001);
                major_ = getDefaultInstance().getMajor();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes without a UTF-8 check and sets bit 0x1.
             */
            public Builder setMajorBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000001;
                major_ = value;
                onChanged();
                return this;
            }

            // required string minor = 2;
            private Object minor_ = "";

            public boolean hasMinor() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * Caches the decoded String even for invalid bytes.
             */
            public String getMinor() {
                Object ref = minor_;
                if (!(ref instanceof String)) {
                    String s = ((ByteString) ref).toStringUtf8();
                    minor_ = s;
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * Encodes and caches the minor bytes.
             */
            public ByteString getMinorBytes() {
                Object ref = minor_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8(
                                    (String) ref);
                    minor_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * Rejects null and sets bit 0x2.
             */
            public Builder setMinor(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                minor_ = value;
                onChanged();
                return this;
            }

            /**
             * Restores "" and clears bit 0x2.
             */
            public Builder clearMinor() {
                bitField0_ = (bitField0_ & ~0x00000002);
                minor_ = getDefaultInstance().getMinor();
                onChanged();
                return this;
            }

            /**
             * Stores raw bytes without a UTF-8 check and sets bit 0x2.
             */
            public Builder setMinorBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000002;
                minor_ = value;
                onChanged();
                return this;
            }
        }

        static {
            // Default version: both strings "", both bits clear, so isInitialized on it returns
            // false.
            defaultInstance = new MCSVersion(true);
            defaultInstance.initFields();
        }
    }

    /**
     * Response status codes. Each constant carries an index, its position in the descriptor's
     * value list, and a value, the number written on the wire; here the values run 1 to 7 and each
     * index is its value minus one.
     */
    public enum MCSStatus
            implements ProtocolMessageEnum {
        SUCCESS(0, 1),
        SERVICE_UNAVAILABLE(1, 2),
        SERVICE_LOAD_TOO_HIGH(2, 3),
        INVALID_REQUEST_MESSAGE(3, 4),
        INCOMPLETE_DATA(4, 5),
        TOO_MUCH_DATA(5, 6),
        NOT_SUPPORTED(6, 7),
        ;

        public static final int SUCCESS_VALUE = 1;
        public static final int SERVICE_UNAVAILABLE_VALUE = 2;
        public static final int SERVICE_LOAD_TOO_HIGH_VALUE = 3;
        public static final int INVALID_REQUEST_MESSAGE_VALUE = 4;
        public static final int INCOMPLETE_DATA_VALUE = 5;
        public static final int TOO_MUCH_DATA_VALUE = 6;
        public static final int NOT_SUPPORTED_VALUE = 7;

        /**
         * Returns the wire number, not the ordinal: SUCCESS gives 1.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * Maps a wire number to its constant and returns null for anything outside 1 to 7, which
         * the response parser uses to divert the number into the unknown fields.
         */
        public static MCSStatus valueOf(int value) {
            switch (value) {
                case 1:
                    return SUCCESS;
                case 2:
                    return SERVICE_UNAVAILABLE;
                case 3:
                    return SERVICE_LOAD_TOO_HIGH;
                case 4:
                    return INVALID_REQUEST_MESSAGE;
                case 5:
                    return INCOMPLETE_DATA;
                case 6:
                    return TOO_MUCH_DATA;
                case 7:
                    return NOT_SUPPORTED;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<MCSStatus>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Number-to-constant lookup handed to the library; it delegates to valueOf(int), so an
         * unknown number gives null.
         */
        private static Internal.EnumLiteMap<MCSStatus>
                internalValueMap =
                new Internal.EnumLiteMap<MCSStatus>() {
                    public MCSStatus findValueByNumber(int number) {
                        return MCSStatus.valueOf(number);
                    }
                };

        /**
         * Uses index, not value, because the descriptor's value list is ordered by position:
         * SERVICE_UNAVAILABLE has index 1 and value 2, so get(1) returns its descriptor.
         */
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(index);
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        /**
         * Enum types are fetched by position in the file descriptor: MCSStatus at position 1 and
         * OperationType at 0, so the order of enums in the descriptor data must match these
         * indexes.
         */
        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            return MobileComService.getDescriptor().getEnumTypes().get(1);
        }

        /**
         * Copy of values(), indexed by descriptor index; the constants' declaration order must
         * match their index arguments for valueOf(desc) to pick the right one.
         */
        private static final MCSStatus[] VALUES = values();

        /**
         * Rejects a descriptor from another enum type with IllegalArgumentException; otherwise
         * picks the constant by its index.
         */
        public static MCSStatus valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int index;
        private final int value;

        private MCSStatus(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Operation codes used by both request and response. Wire numbers run 1 to 38 with each index
     * one lower; GETBYEVENTS, number 1, is the value read from any unset type field.
     */
    public enum OperationType
            implements ProtocolMessageEnum {
        GETBYEVENTS(0, 1),
        GETBYMARKETS(1, 2),
        GETBYRUNNER(2, 3),
        GETALLMARKETS(3, 4),
        GETGRAPHFORNAVSET(4, 5),
        GETGRAPHFORNODE(5, 6),
        GETGRAPHS(6, 7),
        GETFILTEREDGRAPH(7, 8),
        GETFILTEREDGRAPHBATCH(8, 9),
        ALLEVENTS(9, 10),
        EVENTSINPLAY(10, 11),
        EVENTSCOMINGUP(11, 12),
        SCORES(12, 13),
        EVENTDETAILS(13, 14),
        EVENTUPDATES(14, 15),
        EVENTTIMELINE(15, 16),
        SYSTEMTIME(16, 17),
        STOREPINHASH(17, 18),
        DELETEPINHASH(18, 19),
        CREATEPINBASEDSESSION(19, 20),
        DESTROYSESSION(20, 21),
        FACETEDSEARCH(21, 22),
        PLACE(22, 23),
        CANCEL(23, 24),
        GETBANNER(24, 25),
        REPLACE(25, 26),
        RETRIEVEACCOUNT(26, 27),
        UPDATE(27, 28),
        GETINPLAYSBCOUPON(28, 29),
        GETTIMEFORMRACECARD(29, 30),
        SEARCHCONTENT(30, 31),
        SEARCHORDERS(31, 32),
        CANBETATLOCATION(32, 33),
        GETACCOUNTFUNDS(33, 34),
        GETMARKETPROFFITANDLOSS(34, 35),
        VERIFYSESSION(35, 36),
        KEEPALIVESESSION(36, 37),
        UPDATEOMNITUREANALYTICS(37, 38),
        ;

        public static final int GETBYEVENTS_VALUE = 1;
        public static final int GETBYMARKETS_VALUE = 2;
        public static final int GETBYRUNNER_VALUE = 3;
        public static final int GETALLMARKETS_VALUE = 4;
        public static final int GETGRAPHFORNAVSET_VALUE = 5;
        public static final int GETGRAPHFORNODE_VALUE = 6;
        public static final int GETGRAPHS_VALUE = 7;
        public static final int GETFILTEREDGRAPH_VALUE = 8;
        public static final int GETFILTEREDGRAPHBATCH_VALUE = 9;
        public static final int ALLEVENTS_VALUE = 10;
        public static final int EVENTSINPLAY_VALUE = 11;
        public static final int EVENTSCOMINGUP_VALUE = 12;
        public static final int SCORES_VALUE = 13;
        public static final int EVENTDETAILS_VALUE = 14;
        public static final int EVENTUPDATES_VALUE = 15;
        public static final int EVENTTIMELINE_VALUE = 16;
        public static final int SYSTEMTIME_VALUE = 17;
        public static final int STOREPINHASH_VALUE = 18;
        public static final int DELETEPINHASH_VALUE = 19;
        public static final int CREATEPINBASEDSESSION_VALUE = 20;
        public static final int DESTROYSESSION_VALUE = 21;
        public static final int FACETEDSEARCH_VALUE = 22;
        public static final int PLACE_VALUE = 23;
        public static final int CANCEL_VALUE = 24;
        public static final int GETBANNER_VALUE = 25;
        public static final int REPLACE_VALUE = 26;
        public static final int RETRIEVEACCOUNT_VALUE = 27;
        public static final int UPDATE_VALUE = 28;
        public static final int GETINPLAYSBCOUPON_VALUE = 29;
        public static final int GETTIMEFORMRACECARD_VALUE = 30;
        public static final int SEARCHCONTENT_VALUE = 31;
        public static final int SEARCHORDERS_VALUE = 32;
        public static final int CANBETATLOCATION_VALUE = 33;
        public static final int GETACCOUNTFUNDS_VALUE = 34;
        public static final int GETMARKETPROFFITANDLOSS_VALUE = 35;
        public static final int VERIFYSESSION_VALUE = 36;
        public static final int KEEPALIVESESSION_VALUE = 37;
        public static final int UPDATEOMNITUREANALYTICS_VALUE = 38;

        /**
         * Returns the wire number written by writeEnum; GETBYEVENTS gives 1 and
         * UPDATEOMNITUREANALYTICS 38.
         */
        public final int getNumber() {
            return value;
        }

        /**
         * Returns null for numbers outside 1 to 38; both parsing constructors treat null as an
         * unknown value and keep the raw number.
         */
        public static OperationType valueOf(int value) {
            switch (value) {
                case 1:
                    return GETBYEVENTS;
                case 2:
                    return GETBYMARKETS;
                case 3:
                    return GETBYRUNNER;
                case 4:
                    return GETALLMARKETS;
                case 5:
                    return GETGRAPHFORNAVSET;
                case 6:
                    return GETGRAPHFORNODE;
                case 7:
                    return GETGRAPHS;
                case 8:
                    return GETFILTEREDGRAPH;
                case 9:
                    return GETFILTEREDGRAPHBATCH;
                case 10:
                    return ALLEVENTS;
                case 11:
                    return EVENTSINPLAY;
                case 12:
                    return EVENTSCOMINGUP;
                case 13:
                    return SCORES;
                case 14:
                    return EVENTDETAILS;
                case 15:
                    return EVENTUPDATES;
                case 16:
                    return EVENTTIMELINE;
                case 17:
                    return SYSTEMTIME;
                case 18:
                    return STOREPINHASH;
                case 19:
                    return DELETEPINHASH;
                case 20:
                    return CREATEPINBASEDSESSION;
                case 21:
                    return DESTROYSESSION;
                case 22:
                    return FACETEDSEARCH;
                case 23:
                    return PLACE;
                case 24:
                    return CANCEL;
                case 25:
                    return GETBANNER;
                case 26:
                    return REPLACE;
                case 27:
                    return RETRIEVEACCOUNT;
                case 28:
                    return UPDATE;
                case 29:
                    return GETINPLAYSBCOUPON;
                case 30:
                    return GETTIMEFORMRACECARD;
                case 31:
                    return SEARCHCONTENT;
                case 32:
                    return SEARCHORDERS;
                case 33:
                    return CANBETATLOCATION;
                case 34:
                    return GETACCOUNTFUNDS;
                case 35:
                    return GETMARKETPROFFITANDLOSS;
                case 36:
                    return VERIFYSESSION;
                case 37:
                    return KEEPALIVESESSION;
                case 38:
                    return UPDATEOMNITUREANALYTICS;
                default:
                    return null;
            }
        }

        public static Internal.EnumLiteMap<OperationType>
        internalGetValueMap() {
            return internalValueMap;
        }

        /**
         * Number-to-constant lookup for the library, delegating to valueOf(int).
         */
        private static Internal.EnumLiteMap<OperationType>
                internalValueMap =
                new Internal.EnumLiteMap<OperationType>() {
                    public OperationType findValueByNumber(int number) {
                        return OperationType.valueOf(number);
                    }
                };

        /**
         * Looks up the value descriptor by index: GETBYMARKETS has index 1 and wire number 2, so
         * get(1) returns it.
         */
        public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
            return getDescriptor().getValues().get(index);
        }

        public final Descriptors.EnumDescriptor
        getDescriptorForType() {
            return getDescriptor();
        }

        public static final Descriptors.EnumDescriptor
        getDescriptor() {
            // Position 0 in the file descriptor's enum list.
            return MobileComService.getDescriptor().getEnumTypes().get(0);
        }

        /**
         * Indexed by descriptor index in valueOf(desc); declaration order must match the index
         * arguments.
         */
        private static final OperationType[] VALUES = values();

        /**
         * Rejects a descriptor from another enum type; otherwise returns the constant at that
         * descriptor's index.
         */
        public static OperationType valueOf(
                Descriptors.EnumValueDescriptor desc) {
            if (desc.getType() != getDescriptor()) {
                throw new IllegalArgumentException(
                        "EnumValueDescriptor is not for this type.");
            }
            return VALUES[desc.getIndex()];
        }

        private final int index;
        private final int value;

        private OperationType(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Set once by the assigner in the static block below and read by the getDescriptor methods of
     * MCSRequestMessage and its Builder.
     */
    private static Descriptors.Descriptor
            internal_static_MobileClientService_MCSRequestMessage_descriptor;
    /**
     * Reflective accessor table for the request, built in the assigner and bound to classes on
     * first use by internalGetFieldAccessorTable.
     */
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_MobileClientService_MCSRequestMessage_fieldAccessorTable;
    /**
     * Response descriptor, position 1 among the file's message types.
     */
    private static Descriptors.Descriptor
            internal_static_MobileClientService_MCSResponseMessage_descriptor;
    /**
     * Reflective accessor table for the response, bound lazily like the request's.
     */
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_MobileClientService_MCSResponseMessage_fieldAccessorTable;
    /**
     * Version descriptor, position 2 among the file's message types.
     */
    private static Descriptors.Descriptor
            internal_static_MobileClientService_MCSVersion_descriptor;
    /**
     * Reflective accessor table for the version, bound lazily like the others.
     */
    private static
    GeneratedMessage.FieldAccessorTable
            internal_static_MobileClientService_MCSVersion_fieldAccessorTable;

    /**
     * Returns the file descriptor stored by the assigner; every message and enum getDescriptor
     * reaches its descriptor through this.
     */
    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    private static Descriptors.FileDescriptor
            descriptor;

    static {
        // Serialized file descriptor split across several string literals;
        // internalBuildGeneratedFileFrom joins and parses them. It must stay in step with the Java
        // classes, since the message order gives the indexes 0, 1 and 2 used below and the enum
        // order the indexes each enum's getDescriptor uses.
        String[] descriptorData = {
                "\n\tmcs.proto\022\023MobileClientService\"u\n\021MCSReq" +
                        "uestMessage\022\021\n\tuserAgent\030\001 \002(\t\0220\n\004type\030\002 " +
                        "\002(\0162\".MobileClientService.OperationType\022" +
                        "\021\n\trequestId\030\003 \002(\t*\b\bd\020\200\200\200\200\002\"\305\001\n\022MCSRespo" +
                        "nseMessage\022.\n\006status\030\001 \002(\0162\036.MobileClient" +
                        "Service.MCSStatus\0220\n\004type\030\002 \001(\0162\".Mobile" +
                        "ClientService.OperationType\0220\n\007version\030\003" +
                        " \002(\0132\037.MobileClientService.MCSVersion\022\021\n\t" +
                        "requestId\030\004 \001(\t*\b\bd\020\200\200\200\200\002\"*\n\nMCSVersion\022" +
                        "\r\n\005major\030\001 \002(\t\022\r\n\005minor\030\002 \002(\t*\350\005\n\rOperati" +
                        "onType\022\017\n\013GETBYEVENTS\020\001\022\020\n\014GETBYMARKETS\020",
                "\002\022\017\n\013GETBYRUNNER\020\003\022\021\n\rGETALLMARKETS\020\004\022\025\n" +
                        "\021GETGRAPHFORNAVSET\020\005\022\023\n\017GETGRAPHFORNODE\020" +
                        "\006\022\r\n\tGETGRAPHS\020\007\022\024\n\020GETFILTEREDGRAPH\020\010\022\031" +
                        "\n\025GETFILTEREDGRAPHBATCH\020\t\022\r\n\tALLEVENTS\020\n" +
                        "\022\020\n\014EVENTSINPLAY\020\013\022\022\n\016EVENTSCOMINGUP\020\014\022\n" +
                        "\n\006SCORES\020\r\022\020\n\014EVENTDETAILS\020\016\022\020\n\014EVENTUPDA" +
                        "TES\020\017\022\021\n\rEVENTTIMELINE\020\020\022\016\n\nSYSTEMTIME\020\021" +
                        "\022\020\n\014STOREPINHASH\020\022\022\021\n\rDELETEPINHASH\020\023\022\031\n" +
                        "\025CREATEPINBASEDSESSION\020\024\022\022\n\016DESTROYSESSIO" +
                        "N\020\025\022\021\n\rFACETEDSEARCH\020\026\022\t\n\005PLACE\020\027\022\n\n\006CAN",
                "CEL\020\030\022\r\n\tGETBANNER\020\031\022\013\n\007REPLACE\020\032\022\023\n\017RETR" +
                        "IEVEACCOUNT\020\033\022\n\n\006UPDATE\020\034\022\025\n\021GETINPLAYSB" +
                        "COUPON\020\035\022\027\n\023GETTIMEFORMRACECARD\020\036\022\021\n\rSEA" +
                        "RCHCONTENT\020\037\022\020\n\014SEARCHORDERS\020 \022\024\n\020CANBET" +
                        "ATLOCATION\020!\022\023\n\017GETACCOUNTFUNDS\020\"\022\033\n\027GET" +
                        "MARKETPROFFITANDLOSS\020#\022\021\n\rVERIFYSESSION\020" +
                        "$\022\024\n\020KEEPALIVESESSION\020%\022\033\n\027UPDATEOMNITURE" +
                        "ANALYTICS\020&*\244\001\n\tMCSStatus\022\013\n\007SUCCESS\020\001\022\027" +
                        "\n\023SERVICE_UNAVAILABLE\020\002\022\031\n\025SERVICE_LOAD_" +
                        "TOO_HIGH\020\003\022\033\n\027INVALID_REQUEST_MESSAGE\020\004\022" +
                        "\023\n\017INCOMPLETE_DATA\020\005\022\021\n\rTOO_MUCH_DATA\020\006\022\021" +
                        "\n\rNOT_SUPPORTED\020\007B-\n)com.valtero.mobile.m" +
                        "cs.service.descriptorH\001"
        };
        // Callback run once the descriptor is parsed: stores the root, takes each message
        // descriptor by position, and prepares one accessor table per message.
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        internal_static_MobileClientService_MCSRequestMessage_descriptor =
                                getDescriptor().getMessageTypes().get(0);
                        // The names must follow field order and match the accessor methods, here
                        // getUserAgent, getType and getRequestId with their has and set forms,
                        // because the table finds those methods reflectively.
                        internal_static_MobileClientService_MCSRequestMessage_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_MobileClientService_MCSRequestMessage_descriptor,
                                new String[]{"UserAgent", "Type", "RequestId",});
                        internal_static_MobileClientService_MCSResponseMessage_descriptor =
                                getDescriptor().getMessageTypes().get(1);
                        // Names for the four response fields in number order: status, type,
                        // version, requestId.
                        internal_static_MobileClientService_MCSResponseMessage_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_MobileClientService_MCSResponseMessage_descriptor,
                                new String[]{"Status", "Type", "Version", "RequestId",});
                        internal_static_MobileClientService_MCSVersion_descriptor =
                                getDescriptor().getMessageTypes().get(2);
                        // Names for the two version fields, major and minor.
                        internal_static_MobileClientService_MCSVersion_fieldAccessorTable = new
                                GeneratedMessage.FieldAccessorTable(
                                internal_static_MobileClientService_MCSVersion_descriptor,
                                new String[]{"Major", "Minor",});
                        // Null tells the library that no extensions need registering for this
                        // file.
                        return null;
                    }
                };
        // The empty array means this descriptor is built with no dependency on other proto files.
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
    }
}
