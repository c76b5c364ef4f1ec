#!/usr/bin/env python3
# Stand-in for the app's backend, which can't be had: the finance service (/LeLiCai/... on every
# *.example host the app names), its picture and news hosts, the bank and activity pages, and the
# Umeng update service. It runs as its own process and is reached as an HTTP proxy: requests come
# in absolute form ("POST http://finance.example/LeLiCai/... HTTP/1.1"); "CONNECT host:443" is
# answered and then spoken to in TLS with the certificate of make-cert.sh. Data: data.json; state
# (orders, reservations, identities, investments, choices) lives in memory.
# Usage: python3 server.py [--port N] [--cert DIR]   (prints the port on its first line)
import argparse, json, math, os, re, socketserver, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
T0 = time.time()
LOCK = threading.Lock()
CTX = None
SEQ = [0]


def at(minutes):  # a time of the data (minutes from the start) in ms
    return int((T0 + minutes * 60) * 1000)


def now():
    return int(time.time() * 1000)


def day(ms, fmt='%Y-%m-%d %H:%M'):
    return time.strftime(fmt, time.localtime(ms / 1000))


def tn():
    SEQ[0] += 1
    return time.strftime('%Y%m%d%H%M%S') + '%06d' % SEQ[0]


ORDERS = [dict(o, created=at(o['created']), snid='LC%08d' % (i + 1)) for i, o in enumerate(DATA['orders'])]
INVESTS = [dict(v, id=i + 1, dealtime=at(v['dealtime'])) for i, v in enumerate(DATA['investments'])]
RESERVED, APPROVED = set(), {}
PRODUCTS = {p['proid']: p for p in DATA['products']}
STOCKS = {s['proid']: s for s in DATA['stocks']}
USERS = {u['userId']: u for u in DATA['users']}


def match(pattern, text):
    return re.fullmatch(pattern, text or '')


def pick(table, key):
    try:
        return table.get(int(key))
    except (TypeError, ValueError):
        return None


def page(items, no, size):
    no = max(1, int(no or 1))
    return items[(no - 1) * size:no * size], math.ceil(len(items) / size)


# ---- bank products ----

def residue(p):
    return p['amount'] - p['sold']


def product(p):
    start, end = at(p['start']), at(p['end'])
    return {'proid': p['proid'], 'proname': p['proname'], 'expectreturn': p['expectreturn'], 'subsidy': p['subsidy'],
            'lowamount': str(p['lowamount']), 'days': p['days'], 'homepagefeatured': p['featured'],
            'starttime': {'time': start}, 'endtime': {'time': end}, 'presixtime': day(end), 'residueamount': str(residue(p))}


def products(q, size=10):
    rows = [product(p) for p in DATA['products'] if not q.get('type') or p['type'] == q['type']]
    return page(rows, q.get('pageNo'), size)


def detail(q):
    p, user = pick(PRODUCTS, q.get('proid')), USERS.get(q.get('userid'))
    if not p:
        return None
    start, end = at(p['start']), at(p['end'])
    if p.get('usertype') and (not user or user['userType'] != p['usertype']):
        permissions = '1'
    elif not start <= now() <= end:
        permissions = '2'
    else:
        permissions = '3' if residue(p) <= 0 else '0'
    return dict(product(p), logourl='/upload/logo/%d.png' % p['proid'], raiseamount=str(p['raiseamount']),
                lowamount1=str(p['lowamount']), raiseamount1=str(p['raiseamount']), topamount=str(p['topamount']),
                protype=p['protype'], starttime=day(start), valuetime=day(end + 86400000, '%Y-%m-%d'),
                isbreak='保本' if p['risklevel'] == '低风险' else '不保本', risklevel=p['risklevel'],
                detail='<p>%s：预期年化收益率%s%%，期限%d天，%d元起购。</p>' % (p['proname'], p['expectreturn'], p['days'], p['lowamount']),
                intro=p.get('intro', '<p>%s</p>' % p['proname']), residueamount=residue(p),
                mysubsidy=p['subsidy'] if user else '', permissions=permissions)


def order(q):
    p, kind = pick(PRODUCTS, q.get('proid')), q.get('kind')
    if kind == '1':  # reservation; the contact mobile comes as relatedmobile or in the idnumber place
        contact = q.get('relatedmobile') or q.get('idnumber')
        if not p:
            return {'code': '13'}
        if not q.get('realname') or not match(r'1\d{10}', contact) or not match(r'\d{16,19}', q.get('bankcard')):
            return {'code': '12'}
        key = (q.get('userid') or q.get('mobile'), p['proid'])
        if key in RESERVED:
            return {'code': '11'}
        RESERVED.add(key)
        return {'code': '10'}
    amount = int(q['amount']) if q.get('amount', '').isdigit() else 0
    fault = ('产品不存在' if not p else '请先登录' if q.get('userid') not in USERS
             else '不在购买时间内' if not at(p['start']) <= now() <= at(p['end'])
             else '购买金额不符' if amount < p['lowamount'] or amount > p['topamount'] or (amount - p['lowamount']) % p['raiseamount']
             else '剩余额度不足' if amount > residue(p)
             else '请填写正确的姓名和银行卡号' if not q.get('realname') or not match(r'\d{16,19}', q.get('bankcard')) else '')
    if fault:
        return {'code': '01', 'msg': fault, 'tn': ''}
    ORDERS.append({'userid': q['userid'], 'proid': p['proid'], 'amount': amount, 'dealstatus': '未支付',
                   'created': now(), 'snid': 'LC%08d' % (len(ORDERS) + 1), 'tn': tn()})
    return {'code': '00', 'msg': '', 'tn': ORDERS[-1]['tn']}


def bill(q):
    rows = []
    for o in sorted((o for o in ORDERS if o['userid'] == q.get('userid')), key=lambda o: -o['created']):
        p = PRODUCTS[o['proid']]
        value = at(p['end']) + 86400000
        rows.append({'code': '00', 'snid': o['snid'], 'dealstatus': o['dealstatus'], 'mysubsidy': p['subsidy'],
                     'proname': p['proname'], 'amount': o['amount'], 'createdate': day(o['created']),
                     'expectreturn': p['expectreturn'] + '%', 'totalincome': '%.2f' % (o['amount'] * (1 + float(p['expectreturn']) / 100 * p['days'] / 365)),
                     'valuetime': day(value, '%Y-%m-%d'), 'stoptime': day(value + p['days'] * 86400000, '%Y-%m-%d'), 'totalPages': '1'})
    return rows or [{'code': '11'}]


def approve(q):
    good = q.get('realname') and match(r'\d{15}|\d{17}[\dXx]', q.get('idnumber')) and match(r'\d{16,19}', q.get('bankcard'))
    if good:
        APPROVED[q['mobile']] = {k: q[k] for k in ('realname', 'idnumber', 'bankcard')}
    return {'code': '0' if good else '1'}


def is_approve(q):
    known = APPROVED.get(q.get('mobile'))
    return dict(known, code='0') if known else {'code': '1', 'realname': '', 'idnumber': '', 'bankcard': ''}


def home_countdown(q):
    p = next(p for p in DATA['products'] if p.get('home'))
    return {'time': max(0, at(p['start']) - now()), 'residueamount': str(residue(p)), 'proid': p['proid']}


def kill(q):
    p = next(p for p in DATA['products'] if p['featured'] == '2')
    return dict(product(p), sequence=p['sequence'])


def messages(q):
    last = int(q.get('maxId') or 0)
    rows = [m for m in DATA['messages'] if m['userid'] in ('', q.get('userid')) and m['id'] > last]
    if not rows:
        return {'code': '11', 'msg': '暂无新消息', 'maxid': last}
    return {'code': '00', 'maxid': max(m['id'] for m in rows),
            'data': [{'content': m['content'], 'createdate': day(at(m['created']))} for m in rows]}


def login(q):
    user = next((u for u in DATA['users'] if u['mobile'] == q.get('mobile')), None)
    if not user or user['password'] != q.get('password'):
        return {'success': 'false', 'message': '该手机号未注册' if not user else '密码错误，请重新输入'}
    return {'success': 'true', 'message': '登录成功', 'userId': user['userId'], 'userType': user['userType'],
            'mobile': user['mobile'], 'zone': user['zone']}


# ---- news ----

def news_row(n):
    return {'id': n['id'], 'title': n['title'], 'description': n['description'], 'image': n['image'],
            'createDate': day(at(n['created']))}


def news_list(q):
    rows, pages = page([news_row(n) for n in DATA['news'] if n['type'] == q.get('type')], q.get('pageNo'), 10)
    return {'data': [dict(r, totalPages=pages) for r in rows]}


def news_detail(q):
    n = next((n for n in DATA['news'] if str(n['id']) == q.get('id')), None)
    return n and {'copyfrom': n['copyfrom'], 'content': n.get('content') or '<h3>%s</h3><p>%s</p><p><img src="/upload/news/content%d.png"/></p>'
                  % (n['title'], n['description'], n['id'])}


# ---- stock (index-linked) products ----

def saleflag(s):
    return '0' if now() < at(s['salestart']) else '1' if now() <= at(s['saleend']) else '2'


def remain(s):
    return max(0, s['amount'] - s['sold'] - sum(v['amount'] for v in INVESTS if v['proid'] == s['proid']))


def ends(s):
    return at(s['begin']) + s['productdays'] * 86400000


def stock(s):
    return {'proid': s['proid'], 'productname': s['productname'], 'hitrate': s['hitrate'], 'nonhitrate': s['nonhitrate'],
            'productdays': s['productdays'], 'startamount': s['startamount'], 'amount': s['amount'], 'remainamount': remain(s),
            'saleflag': saleflag(s), 'productendtime': day(at(s['saleend'])), 'incometype': '到期一次还本付息',
            'productlevel': '中低风险', 'productinterestbegin': day(at(s['begin']), '%Y-%m-%d'),
            'productbankaccounttime': day(ends(s) + 2 * 86400000, '%Y-%m-%d'), 'basestockindex': '挂钩指数期初点位：' + s['basestockindex']}


def periods(v, s):
    """The periods of an investment: "1"/"2" rise/fall chosen, "3" open for choice, "4" not yet open."""
    rows, length, base, last = [], s['productdays'] * 86400000 // s['periods'], float(s['basestockindex']), v['buyflag']
    for k in range(1, s['periods'] + 1):
        start = at(s['begin']) + (k - 1) * length
        chosen = v['choices'].get(str(k)) or (v['buyflag'] if k == 1 else last if v['checkflag'] == '1' else '')
        end = base * (1 + ((s['proid'] * 7 + k * 13) % 9 - 4) / 100)
        if start + length <= now():
            rows.append({'updown': chosen, 'stockindex': '%.2f' % end})
        else:
            rows.append({'updown': '4' if start > now() else chosen or '3', 'stockindex': '--'})
        rows[-1].update(periods=k, basestockindex='--' if start > now() else '%.2f' % base, incomeid=v['id'] * 100 + k)
        base, last = end, chosen or last
    return rows


def invests(q, done):
    mine = [v for v in reversed(INVESTS) if v['userid'] == q.get('userid') and (ends(STOCKS[v['proid']]) <= now()) == done]
    rows, pages = page(mine, q.get('pageNo'), 5)
    data = []
    for v in rows:
        s = STOCKS[v['proid']]
        items = periods(v, s)
        if done:
            items = [dict(i, updown=i['updown'] if i['updown'] in ('1', '2') else '') for i in items]
        data.append(dict({k: stock(s)[k] for k in ('productname', 'productdays', 'hitrate', 'nonhitrate')},
                         dealamount=v['amount'], dealtime=day(v['dealtime']), productendtime=day(ends(s), '%Y-%m-%d'), data=items))
    return ok(totalPages=pages, data=data)


def choose(q):
    v = next((v for v in INVESTS if v['id'] == int(q.get('incomeid') or 0) // 100), None)
    k = int(q.get('incomeid') or 0) % 100
    rows = periods(v, STOCKS[v['proid']]) if v else []
    if q.get('updown') not in ('1', '2') or not 0 < k <= len(rows) or rows[k - 1]['updown'] != '3':
        return fail('本期不可选择')
    v['choices'][str(k)] = q['updown']
    return ok()


def stock_buy(q):
    s = pick(STOCKS, q.get('proid'))
    amount = int(q['amount']) if q.get('amount', '').isdigit() else 0
    fault = ('产品不存在' if not s else '请先登录' if q.get('userid') not in USERS
             else '不在购买时间内' if saleflag(s) != '1'
             else '购买金额不符' if amount < s['startamount'] or amount > remain(s) or q.get('buyflag') not in ('1', '2')
             else '请填写正确的购买信息' if not q.get('realname') or not match(r'\d{17}[\dXx]', q.get('idnumber'))
             or not match(r'1\d{10}', q.get('relatedmobile')) or not match(r'\d{16,19}', q.get('bankcard')) else '')
    if fault:
        return {'code': '01', 'msg': fault}
    INVESTS.append({'id': len(INVESTS) + 1, 'userid': q['userid'], 'proid': s['proid'], 'amount': amount, 'buyflag': q['buyflag'],
                    'checkflag': q.get('checkflag'), 'dealtime': now(), 'choices': {}})
    return {'code': '00', 'tn': tn()}


def ok(**fields):
    return dict({'code': '00', 'returnMessages': '成功'}, **fields)


def fail(message):
    return {'code': '01', 'returnMessages': message}


def home_stock(q):
    s = next((s for s in DATA['stocks'] if saleflag(s) == '1' and remain(s) > 0), DATA['stocks'][0])
    return ok(data=stock(s))


def stock_list(q):
    rows, pages = page([stock(s) for s in DATA['stocks']], q.get('pageNo'), 10)
    return ok(totalPages=pages, data=rows)


def stock_detail(q):
    s = pick(STOCKS, q.get('proid'))
    return ok(data=stock(s)) if s else fail('产品不存在')


def stock_explain(q):
    s, text = pick(STOCKS, q.get('proid')), DATA['stockexplain'].get(q.get('flag'))
    return ok(data={q['flag']: text.replace('{name}', s['productname'])}) if s and text else fail('暂无说明')


def bank_list(q):
    rows, pages = products({'pageNo': q.get('pageNo')})
    return ok(totalPages=pages, data=rows)


ROUTES = {
    'financial/list': lambda q: {'data': products(q)[0]},
    'financial/hot': lambda q: {'data': [b for b in DATA['banners'] if not q.get('type') or str(b['producttype']) == q['type']]},
    'financial/kill': kill,
    'financial/detail': detail,
    'financial/pufaDetail': detail,
    'pufa/income': lambda q: {'returnCode': '00', 'data': DATA['pufa']},
    'user/login': login,
    'user/isApprove': is_approve,
    'user/approve': approve,
    'order/save': order,
    'order/bill': lambda q: {'data': bill(q)},
    'message/list': messages,
    'home/countdown': home_countdown,
    'home/activity': lambda q: {'data': DATA['activities']},
    'home/lottery': lambda q: DATA['lottery'],
    'news/images': lambda q: {'data': [news_row(n) for n in DATA['news'] if n.get('banner')]},
    'news/list': news_list,
    'news/detail': news_detail,
    'gamble/buy': stock_buy,
    'gamblefront/homeStockProduct': home_stock,
    'product/getProducts': bank_list,
    'gamblefront/stockList': stock_list,
    'gamblefront/stockProductDetail': stock_detail,
    'gamblefront/stockExplain': stock_explain,
    'gamblefront/stockInvest': lambda q: invests(q, False),
    'gamblefront/beforeStockInvest': lambda q: invests(q, True),
    'gamblefront/choose': choose,
    'Recommendinfo/isShow': lambda q: {'code': DATA['recommend']},
}


def png(path):
    """A small solid-colour PNG, its colour taken from the path."""
    c = zlib.crc32(path.encode())
    raw = (b'\0' + bytes([c & 255, c >> 8 & 255, c >> 16 & 255]) * 120) * 60
    chunk = lambda kind, body: struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 120, 60, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def route(path, q):
    name = path.rsplit('/', 1)[-1]
    if path.startswith('/LeLiCai/') and path[9:] in ROUTES:
        answer = ROUTES[path[9:]](q)
        if answer is not None:
            return 200, 'application/json; charset=utf-8', json.dumps(answer, ensure_ascii=False).encode('utf-8')
    elif path == '/update/newest' and q.get('package') == DATA['app']['package']:
        return 200, 'application/json; charset=utf-8', json.dumps({k: DATA['app'][k] for k in ('versionCode', 'versionName', 'updateLog')}, ensure_ascii=False).encode('utf-8')
    elif re.search(r'\.(png|jpe?g|gif)$', name, re.I):
        return 200, 'image/png', png(path)
    elif re.search(r'\.html?$', name):
        title = DATA['pages'].get(name, '乐理财')
        html = '<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3><p>%s</p></body></html>' % (title, title, path)
        return 200, 'text/html; charset=utf-8', html.encode('utf-8')
    return 404, 'text/plain', b'not found'


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, *args):
        pass

    def do_CONNECT(self):
        if not CTX:
            self.send_error(502, 'no certificate')
            return
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.connection = CTX.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile('rb')
        self.wfile = socketserver._SocketWriter(self.connection)
        self.close_connection = False

    def do_GET(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8', 'replace').strip()
        q = dict(parse_qsl(url.query))
        q.update(json.loads(body) if body.startswith('{') else parse_qsl(body))
        q = {k: '' if v is None else str(v) for k, v in q.items()}
        try:
            with LOCK:
                status, kind, data = route(url.path, q)
        except Exception as e:
            status, kind, data = 500, 'text/plain', repr(e).encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)

    do_POST = do_HEAD = do_GET


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64

    def handle_error(self, request, address):  # a client that went away is no fault
        if not isinstance(sys.exc_info()[1], (ConnectionError, ssl.SSLError)):
            super().handle_error(request, address)


if __name__ == '__main__':
    args = argparse.ArgumentParser()
    args.add_argument('--port', type=int, default=0)
    args.add_argument('--cert')
    a = args.parse_args()
    if a.cert and os.path.exists(os.path.join(a.cert, 'cert.pem')):
        CTX = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        CTX.load_cert_chain(os.path.join(a.cert, 'cert.pem'), os.path.join(a.cert, 'key.pem'))
    server = Server(('127.0.0.1', a.port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
