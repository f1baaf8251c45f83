#!/system/bin/sh
# The app's own script, run as root from its files folder by the local server mode:
#   proxy.sh start http <host> <port> <auth true|false> "<user>" "<password>"
#   proxy.sh stop
# Redirects the phone's TCP traffic through redsocks to the HTTP proxy at <host>:<port> (the
# local server). iptables and redsocks are the phone's (or the files folder's, found first).
DIR=$(dirname "$0")
PATH=$DIR:$PATH
case "$1" in
start)
    auth=""
    [ "$5" = "true" ] && auth="login = \"$6\"; password = \"$7\";"
    cat > "$DIR/redsocks.conf" <<CONF
base { log_debug = off; log_info = off; log = stderr; daemon = on; redirector = iptables; }
redsocks { local_ip = 127.0.0.1; local_port = 8124; ip = $3; port = $4; type = http-connect; $auth }
CONF
    redsocks -p "$DIR/redsocks.pid" -c "$DIR/redsocks.conf"
    iptables -t nat -A OUTPUT -o lo -j RETURN
    iptables -t nat -A OUTPUT -m owner --uid-owner "$(stat -c %u "$DIR")" -j RETURN
    iptables -t nat -A OUTPUT -p tcp -j REDIRECT --to-ports 8124
    ;;
stop)
    iptables -t nat -F OUTPUT
    [ -f "$DIR/redsocks.pid" ] && kill "$(cat "$DIR/redsocks.pid")" && rm "$DIR/redsocks.pid"
    ;;
esac
