// Stands in for the vendor's MQTT 3.1.1 broker (tcp://mqtt.broker.example:1883 in the app): checks users'
// one-time passwords, routes publishes to subscribers, and hands each device's dev/up/conn and dev/up/sta
// messages to the connected clients of the users bound to that device, who never subscribe.
package biz.obroza.backend.mqtt;

import biz.obroza.backend.ApiServer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttMessageIdVariableHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Accepts TCP connections on the loopback address and gives each one its own Session handler. A
 * Session checks CONNECT through accepts and then registers itself in sessions. Each inbound
 * PUBLISH goes through route, which collects targets from the subscriptions of every registered
 * session and from the device's bound users, then calls each target's synchronized send. start
 * must run before stop.
 */
public class MqttBroker {

    private final BrokerDirectory directory;
    /** Connected sessions by client id. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private EventLoopGroup group;
    private Channel server;

    public MqttBroker(BrokerDirectory directory) {
        this.directory = directory;
    }

    /** Binds 127.0.0.1:port (0 = a free port) and returns the bound port. */
    public int start(int port) {
        group = new MultiThreadIoEventLoopGroup(NioIoHandler.newFactory());
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new MqttDecoder(), MqttEncoder.INSTANCE, new Session());
                    }
                }).bind("127.0.0.1", port).syncUninterruptibly().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** A device, or a registered user whose client id is its phone and whose password is hash(phone + pwSecret + r) + "," + r. */
    private boolean accepts(String clientId, String userName, String password) {
        if (directory.isDevice(clientId)) {
            return true;
        }
        if (userName == null || password == null || !userName.equals(clientId)) {
            return false;
        }
        String pwSecret = directory.pwSecretOf(userName);
        int comma = password.lastIndexOf(',');
        if (pwSecret == null || comma < 0) {
            return false;
        }
        String r = password.substring(comma + 1);
        return password.substring(0, comma).equals(ApiServer.hash(userName + pwSecret + r));
    }

    /** MQTT topic filter match with the '+' and '#' wildcards. */
    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1);
        String[] t = topic.split("/", -1);
        // Unlike MQTT 3.1.1, a leading + or # here also matches a topic that starts with $.
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i]))) {
                return false;
            }
        }
        return f.length == t.length;
    }

    /** Sends the message to every matching subscriber, and dev/up/conn|sta/<id> also to the bound users' clients. */
    private void route(String topic, MqttQoS qos, byte[] payload) {
        Map<Session, MqttQoS> targets = new LinkedHashMap<>();
        for (Session s : sessions.values()) {
            for (Map.Entry<String, MqttQoS> sub : s.subscriptions.entrySet()) {
                if (matches(sub.getKey(), topic)) {
                    MqttQoS q = sub.getValue().value() < qos.value() ? sub.getValue() : qos;
                    targets.merge(s, q, (a, b) -> a.value() >= b.value() ? a : b);
                }
            }
        }
        if (topic.startsWith("dev/up/conn/") || topic.startsWith("dev/up/sta/")) {
            String deviceId = topic.substring(topic.lastIndexOf('/') + 1);
            if (topic.startsWith("dev/up/sta/")) directory.statusOf(deviceId, payload);
            for (String phone : directory.phonesOfDevice(deviceId)) {
                Session s = sessions.get(phone);
                if (s != null && !s.device) {
                    targets.merge(s, qos, (a, b) -> a.value() >= b.value() ? a : b);
                }
            }
        }
        targets.forEach((s, q) -> s.send(topic, q, payload));
    }

    private static MqttMessage ack(MqttMessageType type, int packetId) {
        MqttQoS qos = type == MqttMessageType.PUBREL ? MqttQoS.AT_LEAST_ONCE : MqttQoS.AT_MOST_ONCE;
        return new MqttMessage(new MqttFixedHeader(type, false, qos, false, 0), MqttMessageIdVariableHeader.from(packetId));
    }

    /** One client connection. */
    private class Session extends SimpleChannelInboundHandler<MqttMessage> {
        private Channel channel;
        private String clientId;
        private boolean device;
        private final Map<String, MqttQoS> subscriptions = new ConcurrentHashMap<>();
        /** Ids of QoS 2 publishes delivered and waiting for their PUBREL. */
        private final Set<Integer> awaitingRelease = new HashSet<>();
        private int nextPacketId;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
            if (msg.decoderResult().isFailure()) {
                ctx.close();
                return;
            }
            MqttMessageType type = msg.fixedHeader().messageType();
            if ((clientId == null) != (type == MqttMessageType.CONNECT)) {
                ctx.close();
                return;
            }
            switch (type) {
                case CONNECT:
                    connect(ctx, (MqttConnectMessage) msg);
                    break;
                case PUBLISH:
                    publish(ctx, (MqttPublishMessage) msg);
                    break;
                case PUBREC:
                    ctx.writeAndFlush(ack(MqttMessageType.PUBREL, packetId(msg)));
                    break;
                case PUBREL:
                    awaitingRelease.remove(packetId(msg));
                    ctx.writeAndFlush(ack(MqttMessageType.PUBCOMP, packetId(msg)));
                    break;
                case SUBSCRIBE:
                    MqttSubscribeMessage subscribe = (MqttSubscribeMessage) msg;
                    MqttMessageBuilders.SubAckBuilder subAck = MqttMessageBuilders.subAck().packetId(subscribe.variableHeader().messageId());
                    for (MqttTopicSubscription sub : subscribe.payload().topicSubscriptions()) {
                        subscriptions.put(sub.topicFilter(), sub.qualityOfService());
                        subAck.addGrantedQos(sub.qualityOfService());
                    }
                    ctx.writeAndFlush(subAck.build());
                    break;
                case UNSUBSCRIBE:
                    MqttUnsubscribeMessage unsubscribe = (MqttUnsubscribeMessage) msg;
                    unsubscribe.payload().topics().forEach(subscriptions::remove);
                    ctx.writeAndFlush(MqttMessageBuilders.unsubAck().packetId(unsubscribe.variableHeader().messageId()).build());
                    break;
                case PINGREQ:
                    ctx.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0)));
                    break;
                case DISCONNECT:
                    ctx.close();
                    break;
                default:
                    // PUBACK and PUBCOMP end our own outgoing QoS 1 and 2 deliveries: nothing is kept to resend.
                    break;
            }
        }

        private void connect(ChannelHandlerContext ctx, MqttConnectMessage msg) {
            String id = msg.payload().clientIdentifier();
            String password = msg.payload().passwordInBytes() == null ? null
                    : new String(msg.payload().passwordInBytes(), StandardCharsets.UTF_8);
            if (!accepts(id, msg.payload().userName(), password)) {
                ctx.writeAndFlush(MqttMessageBuilders.connAck()
                        .returnCode(MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD).build())
                        .addListener(f -> ctx.close());
                return;
            }
            // The will message, keep-alive and clean-session flag of CONNECT are ignored. No will
            // is published when a client drops, idle clients are never closed, and no
            // subscriptions outlive the connection, whereas MQTT 3.1.1 has the server do all
            // three.
            channel = ctx.channel();
            clientId = id;
            device = directory.isDevice(id);
            Session old = sessions.put(id, this);
            if (old != null) {
                old.channel.close();
            }
            ctx.writeAndFlush(MqttMessageBuilders.connAck().returnCode(MqttConnectReturnCode.CONNECTION_ACCEPTED).build());
        }

        private void publish(ChannelHandlerContext ctx, MqttPublishMessage msg) {
            String topic = msg.variableHeader().topicName();
            int packetId = msg.variableHeader().packetId();
            MqttQoS qos = msg.fixedHeader().qosLevel();
            // The retain flag of an incoming publish is ignored, so nothing is kept for later
            // subscribers. MQTT 3.1.1, by contrast, has the server store the last retained message
            // of a topic and send it on subscribe.
            byte[] payload = ByteBufUtil.getBytes(msg.payload());
            if (qos == MqttQoS.EXACTLY_ONCE) {
                // A resent QoS 2 publish whose PUBREL has not come yet was routed already.
                if (awaitingRelease.add(packetId)) {
                    route(topic, qos, payload);
                }
                ctx.writeAndFlush(ack(MqttMessageType.PUBREC, packetId));
                return;
            }
            route(topic, qos, payload);
            if (qos == MqttQoS.AT_LEAST_ONCE) {
                ctx.writeAndFlush(MqttMessageBuilders.pubAck().packetId(packetId).build());
            }
        }

        private synchronized void send(String topic, MqttQoS qos, byte[] payload) {
            int packetId = 0;
            if (qos != MqttQoS.AT_MOST_ONCE) {
                nextPacketId = nextPacketId % 0xFFFF + 1;
                packetId = nextPacketId;
            }
            channel.writeAndFlush(MqttMessageBuilders.publish().topicName(topic).qos(qos).retained(false)
                    .messageId(packetId).payload(Unpooled.wrappedBuffer(payload)).build());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (clientId != null) {
                sessions.remove(clientId, this);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }

        private int packetId(MqttMessage msg) {
            return ((MqttMessageIdVariableHeader) msg.variableHeader()).messageId();
        }
    }
}
